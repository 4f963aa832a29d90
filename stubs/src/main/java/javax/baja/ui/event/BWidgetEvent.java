// Stand-in for Niagara's javax.baja.ui.event.BWidgetEvent: an event of a widget (a button pressed,
// a value modified).
package javax.baja.ui.event;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BWidgetEvent extends BSimple
{
  public BWidgetEvent() { this(null); }
  public BWidgetEvent(BWidget widget) { this(0, widget); }
  public BWidgetEvent(int id, BWidget widget) { this.id = id; this.widget = widget; }

  public int getId() { return id; }
  public BWidget getWidget() { return widget; }

  public static final Type TYPE = Sys.loadType(BWidgetEvent.class);
  public Type getType() { return TYPE; }

  private final int id;
  private final BWidget widget;
}
