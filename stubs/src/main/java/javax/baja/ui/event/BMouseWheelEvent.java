// Stand-in for Niagara's javax.baja.ui.event.BMouseWheelEvent: a turn of the mouse wheel.
package javax.baja.ui.event;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMouseWheelEvent extends BMouseEvent
{
  public static final Type TYPE = Sys.loadType(BMouseWheelEvent.class);
  public Type getType() { return TYPE; }
}
