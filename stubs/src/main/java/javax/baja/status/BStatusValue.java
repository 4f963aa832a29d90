// Stand-in for Niagara's javax.baja.status.BStatusValue: a value with its status; each subclass
// declares its "value" property.
package javax.baja.status;

import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BStatusValue extends BStruct
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  /** The value property's value */
  public BValue getValueValue() { return get("value"); }
  public void setValueValue(BValue v) { set("value", v); }

  public void setStatusNull(boolean on) { setStatus(BStatus.make(getStatus(), BStatus.NULL, on)); }

  /** The value as text */
  public String valueToString(Context cx) { return String.valueOf(getValueValue()); }

  public String toString() { return valueToString(null) + " " + getStatus(); }

  public static final Type TYPE = Sys.loadType(BStatusValue.class);
  public Type getType() { return TYPE; }
}
