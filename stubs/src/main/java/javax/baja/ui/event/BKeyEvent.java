// Stand-in for Niagara's javax.baja.ui.event.BKeyEvent: a key pressed, released or typed.
package javax.baja.ui.event;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BKeyEvent extends BInputEvent
{
  public static final Type TYPE = Sys.loadType(BKeyEvent.class);
  public Type getType() { return TYPE; }
}
