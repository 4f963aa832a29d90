// Stand-in for Niagara's javax.baja.control.BStringWritable: a string point with priority inputs (see Writable):
// set writes fallback; the ext writes the write input to the device.
package javax.baja.control;

import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStringWritable extends BStringPoint implements BIWritablePoint
{
  public static final Property in8 = newProperty(0, Writable.nul(new BStatusString()), null);
  public static final Property fallback = newProperty(0, Writable.nul(new BStatusString()), null);

  public static final Action set = newAction(0, BString.make(""), null);

  public void set(BString v) { invoke(set, v); }

  public void doSet(BString v) { Writable.set(this, "fallback", v); }

  public boolean isWritablePoint() { return true; }
  public BStatusValue getWriteInput() { return Writable.input(this); }

  public static final Type TYPE = Sys.loadType(BStringWritable.class);
  public Type getType() { return TYPE; }
}
