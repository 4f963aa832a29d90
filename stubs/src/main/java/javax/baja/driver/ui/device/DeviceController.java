// Stand-in for Niagara's javax.baja.driver.ui.device.DeviceController: a device manager's commands.
package javax.baja.driver.ui.device;

import javax.baja.ui.ToggleCommand;
import javax.baja.workbench.mgr.MgrController;

public class DeviceController extends MgrController
{
  public DeviceController(BDeviceManager manager)
  {
    super(manager);
    allDescendants = new ToggleCommand(manager, "All Descendants");
  }

  /** Selected: the table holds all the descendants of the include types, not only the children */
  public final ToggleCommand allDescendants;
}
