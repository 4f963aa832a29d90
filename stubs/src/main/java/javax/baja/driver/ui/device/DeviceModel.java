// Stand-in for Niagara's javax.baja.driver.ui.device.DeviceModel: a device manager's table of the
// devices and device folders.
package javax.baja.driver.ui.device;

import java.util.ArrayList;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

public class DeviceModel extends MgrModel
{
  public DeviceModel(BDeviceManager manager) { super(manager); }

  /** The children, or all the descendants when the controller's allDescendants is selected */
  protected BComponent[] candidates(BComponent target)
  {
    MgrController c = getManager().getController();
    if (!(c instanceof DeviceController) || !((DeviceController)c).allDescendants.isSelected()) return super.candidates(target);
    ArrayList<BComponent> all = new ArrayList<>();
    descendants(target, all);
    return all.toArray(new BComponent[0]);
  }

  private static void descendants(BComponent c, ArrayList<BComponent> all)
  {
    for (BComponent kid : c.getChildComponents())
    {
      all.add(kid);
      descendants(kid, all);
    }
  }

  public Type[] getIncludeTypes() { return new Type[] { BDevice.TYPE, BDeviceFolder.TYPE }; }
}
