// Stand-in for Niagara's javax.baja.control.trigger.BManualTriggerMode: the trigger fires only when
// asked (manualTrigger), never on a schedule.
package javax.baja.control.trigger;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BManualTriggerMode extends BTriggerMode
{
  public static BManualTriggerMode make() { return new BManualTriggerMode(); }

  public static final Type TYPE = Sys.loadType(BManualTriggerMode.class);
  public Type getType() { return TYPE; }
}
