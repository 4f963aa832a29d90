// Stand-in for Niagara's javax.baja.control.trigger.BTriggerMode: when a BTimeTrigger fires.
package javax.baja.control.trigger;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BTriggerMode extends BStruct
{
  public static final Type TYPE = Sys.loadType(BTriggerMode.class);
  public Type getType() { return TYPE; }
}
