// Stand-in for Niagara's javax.baja.driver.ui.device.BDeviceManager: the manager view of a device
// network's (or device folder's) devices.
package javax.baja.driver.ui.device;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;

public abstract class BDeviceManager extends BAbstractManager
{
  protected MgrController makeController() { return new DeviceController(this); }

  public static final Type TYPE = Sys.loadType(BDeviceManager.class);
  public Type getType() { return TYPE; }
}
