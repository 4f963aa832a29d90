// Stand-in for Niagara's javax.baja.ui.pane.BSplitPane: two widgets side by side (horizontal) or
// one above the other (vertical), the divider at a percentage of the pane.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

public class BSplitPane extends BPane
{
  public void setOrientation(BOrientation o) { orientation = o; }
  public void setDividerPosition(double percent) { divider = percent; }
  public void setMoveableDivider(boolean v) { moveable = v; }
  public void setDividerWidth(double w) { dividerWidth = w; }
  public void setWidget1(BWidget w) { place("widget1", w); relayout(); }
  public void setWidget2(BWidget w) { place("widget2", w); relayout(); }
  public BWidget getWidget1() { return (BWidget)get("widget1"); }
  public BWidget getWidget2() { return (BWidget)get("widget2"); }

  /**
   * This stub ignores dividerWidth and moveable, starting widget2 right where widget1 ends, unlike
   * Niagara, which puts a divider between them.
   */
  public void doLayout(BWidget[] dirty)
  {
    double w = getWidth(), h = getHeight();
    boolean vertical = orientation == BOrientation.vertical;
    double at = (vertical ? h : w) * divider / 100;
    if (getWidget1() != null)
      getWidget1().setBounds(0, 0, vertical ? w : at, vertical ? at : h);
    if (getWidget2() != null)
      getWidget2().setBounds(vertical ? 0 : at, vertical ? at : 0, vertical ? w : w - at, vertical ? h - at : h);
  }

  public static final Type TYPE = Sys.loadType(BSplitPane.class);
  public Type getType() { return TYPE; }

  private BOrientation orientation = BOrientation.horizontal;
  private double divider = 50;
  private boolean moveable = true;
  private double dividerWidth = 4;
}
