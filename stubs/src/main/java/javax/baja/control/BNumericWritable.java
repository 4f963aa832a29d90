// Stand-in for Niagara's javax.baja.control.BNumericWritable: a numeric point with priority inputs (see Writable):
// set writes fallback, override writes in8, auto clears in8; the ext writes the write input to the device.
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericWritable extends BNumericPoint implements BIWritablePoint
{
  public static final Property in8 = newProperty(0, Writable.nul(new BStatusNumeric()), null);
  public static final Property fallback = newProperty(0, Writable.nul(new BStatusNumeric()), null);

  public static final Action set = newAction(0, BDouble.make(0), null);
  public static final Action override = newAction(0, BDouble.make(0), null);
  public static final Action auto = newAction(0);

  public void set(BDouble v) { invoke(set, v); }
  public void override(BDouble v) { invoke(override, v); }
  public void auto() { invoke(auto, null); }

  public void doSet(BDouble v) { Writable.set(this, "fallback", v); }
  public void doOverride(BDouble v) { Writable.set(this, "in8", v); }
  public void doAuto() { Writable.set(this, "in8", null); }

  public boolean isWritablePoint() { return true; }
  public BStatusValue getWriteInput() { return Writable.input(this); }

  public static final Type TYPE = Sys.loadType(BNumericWritable.class);
  public Type getType() { return TYPE; }
}
