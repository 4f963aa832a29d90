// Stand-in for Niagara's javax.baja.control.BEnumWritable: an enum point with priority inputs (see Writable):
// set writes fallback; the ext writes the write input to the device.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEnumWritable extends BEnumPoint implements BIWritablePoint
{
  public static final Property in8 = newProperty(0, Writable.nul(new BStatusEnum()), null);
  public static final Property fallback = newProperty(0, Writable.nul(new BStatusEnum()), null);

  public static final Action set = newAction(0, BDynamicEnum.DEFAULT, null);

  public void set(BDynamicEnum v) { invoke(set, v); }

  public void doSet(BDynamicEnum v) { Writable.set(this, "fallback", v); }

  public boolean isWritablePoint() { return true; }
  public BStatusValue getWriteInput() { return Writable.input(this); }

  public static final Type TYPE = Sys.loadType(BEnumWritable.class);
  public Type getType() { return TYPE; }
}
