// Stand-in for Niagara's javax.baja.driver.ui.device.DeviceModel: a device manager's table of the
// devices and device folders.
package javax.baja.driver.ui.device;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;

public class DeviceModel extends MgrModel
{
  public DeviceModel(BDeviceManager manager) { super(manager); }

  public Type[] getIncludeTypes() { return new Type[] { BDevice.TYPE, BDeviceFolder.TYPE }; }
}
