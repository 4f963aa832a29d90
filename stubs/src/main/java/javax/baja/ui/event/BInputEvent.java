// Stand-in for Niagara's javax.baja.ui.event.BInputEvent: a user input event (mouse or key).
package javax.baja.ui.event;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BInputEvent extends BObject
{
  public static final Type TYPE = Sys.loadType(BInputEvent.class);
  public Type getType() { return TYPE; }
}
