// Stand-in for Niagara's javax.baja.ui.event.BWindowEvent: a window event (closing).
package javax.baja.ui.event;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BWindowEvent extends BWidgetEvent
{
  public BWindowEvent() { }
  public BWindowEvent(BWidget window) { super(window); }

  public static final Type TYPE = Sys.loadType(BWindowEvent.class);
  public Type getType() { return TYPE; }
}
