// Stand-in for Niagara's javax.baja.ui.event.BMouseEvent: a mouse event at a point of the widget,
// with the control key up or down.
package javax.baja.ui.event;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMouseEvent extends BInputEvent
{
  public BMouseEvent() { this(0, 0, false); }
  public BMouseEvent(double x, double y, boolean controlDown) { this.x = x; this.y = y; this.controlDown = controlDown; }

  public double getX() { return x; }
  public double getY() { return y; }
  public boolean isControlDown() { return controlDown; }

  public static final Type TYPE = Sys.loadType(BMouseEvent.class);
  public Type getType() { return TYPE; }

  private final double x, y;
  private final boolean controlDown;
}
