// Stand-in for Niagara's javax.baja.control.BBooleanWritable: a boolean point with priority inputs (see Writable):
// set writes fallback; the ext writes the write input to the device.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanWritable extends BBooleanPoint implements BIWritablePoint
{
  public static final Property in8 = newProperty(0, Writable.nul(new BStatusBoolean()), null);
  public static final Property fallback = newProperty(0, Writable.nul(new BStatusBoolean()), null);

  public static final Action set = newAction(0, BBoolean.FALSE, null);

  public void set(BBoolean v) { invoke(set, v); }

  public void doSet(BBoolean v) { Writable.set(this, "fallback", v); }

  public boolean isWritablePoint() { return true; }
  public BStatusValue getWriteInput() { return Writable.input(this); }

  public static final Type TYPE = Sys.loadType(BBooleanWritable.class);
  public Type getType() { return TYPE; }
}
