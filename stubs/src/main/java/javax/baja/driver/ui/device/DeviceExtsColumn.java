// Stand-in for Niagara's javax.baja.driver.ui.device.DeviceExtsColumn: the column of a device's
// extensions, those a prototype device of the network's type has.
package javax.baja.driver.ui.device;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceExt;
import javax.baja.workbench.mgr.MgrColumn;

public class DeviceExtsColumn extends MgrColumn
{
  public DeviceExtsColumn(BDevice prototype)
  {
    super("Exts");
    this.prototype = prototype;
  }

  public Object get(Object row)
  {
    if (!(row instanceof BDevice)) return "";
    StringBuilder s = new StringBuilder();
    for (Object x : ((BDevice)row).getChildren(BDeviceExt.class))
      s.append(s.length() == 0 ? "" : " ").append(((BDeviceExt)x).getName());
    return s.toString();
  }

  final BDevice prototype;
}
