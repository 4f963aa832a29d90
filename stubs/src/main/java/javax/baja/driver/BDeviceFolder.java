// Stand-in for Niagara's javax.baja.driver.BDeviceFolder: a folder of devices in a network.
package javax.baja.driver;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDeviceFolder extends BComponent
{
  public BDeviceNetwork getNetwork()
  {
    for (BComplex p = getParent(); p != null; p = p.getParent())
      if (p instanceof BDeviceNetwork) return (BDeviceNetwork)p;
    return null;
  }

  public static final Type TYPE = Sys.loadType(BDeviceFolder.class);
  public Type getType() { return TYPE; }
}
