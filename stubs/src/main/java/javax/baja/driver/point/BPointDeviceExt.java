// Stand-in for Niagara's javax.baja.driver.point.BPointDeviceExt: the device extension holding the
// device's proxy points; device status changes reach their proxy exts.
package javax.baja.driver.point;

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BPointDeviceExt extends BDeviceExt implements BIPointFolder
{
  public abstract Type getDeviceType();
  public abstract Type getPointFolderType();
  public abstract Type getProxyExtType();

  public BPointDeviceExt getDeviceExt() { return this; }

  /** Tell every proxy ext below of the device's new status */
  public void updateStatus() { update(this); }

  private static void update(BComponent c)
  {
    for (BComponent kid : c.getChildComponents())
    {
      if (kid instanceof BProxyExt) ((BProxyExt)kid).updateStatus();
      else update(kid);
    }
  }

  public static final Type TYPE = Sys.loadType(BPointDeviceExt.class);
  public Type getType() { return TYPE; }
}
