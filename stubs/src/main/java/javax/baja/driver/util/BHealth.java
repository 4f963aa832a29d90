// Stand-in for Niagara's javax.baja.driver.util.BHealth: whether a device last answered, and when
// it last did or did not.
package javax.baja.driver.util;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHealth extends BStruct
{
  public static final Property healthy = newProperty(0, BBoolean.FALSE, null);
  public static final Property lastOkTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property lastFailTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property lastFailCause = newProperty(0, BString.make(""), null);

  public boolean isHealthy() { return getBoolean(healthy); }

  /** The device answered now */
  public void ok()
  {
    setBoolean(healthy, true);
    set(lastOkTime, BAbsTime.now());
  }

  /** The device did not answer now, for the cause */
  public void fail(String cause)
  {
    setBoolean(healthy, false);
    set(lastFailTime, BAbsTime.now());
    setString(lastFailCause, cause == null ? "" : cause);
  }

  public String toString() { return (isHealthy() ? "ok " : "fail ") + get(lastOkTime) + " " + get(lastFailTime) + " " + get(lastFailCause); }

  public static final Type TYPE = Sys.loadType(BHealth.class);
  public Type getType() { return TYPE; }
}
