// Stand-in for Niagara's javax.baja.control.trigger.BTimeTrigger: fires its fireTrigger topic when its
// trigger mode says; with the manual mode, when manualTrigger is invoked.
package javax.baja.control.trigger;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

public class BTimeTrigger extends BComponent
{
  /**
   * This stub ignores the mode and fires only on manualTrigger, unlike Niagara, where scheduled
   * modes fire on their own.
   */
  public static final Property triggerMode = newProperty(0, BManualTriggerMode.make(), null);
  public static final Property lastTrigger = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public static final Action manualTrigger = newAction(0, null);
  public static final Topic fireTrigger = newTopic(0, null);

  public BTimeTrigger() { }
  public BTimeTrigger(BTriggerMode mode) { set(triggerMode, mode); }

  public void doManualTrigger()
  {
    set(lastTrigger, BAbsTime.now());
    fire(fireTrigger, null, null);
  }

  public static final Type TYPE = Sys.loadType(BTimeTrigger.class);
  public Type getType() { return TYPE; }
}
