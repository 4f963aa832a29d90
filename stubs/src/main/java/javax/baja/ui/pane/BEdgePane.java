// Stand-in for Niagara's javax.baja.ui.pane.BEdgePane: widgets at the top, bottom, left, right
// and center.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BEdgePane extends BPane
{
  public void setTop(BWidget w) { place("top", w); }
  public void setLeft(BWidget w) { place("left", w); }
  public void setCenter(BWidget w) { place("center", w); }
  public void setRight(BWidget w) { place("right", w); }
  public void setBottom(BWidget w) { place("bottom", w); }

  public static final Type TYPE = Sys.loadType(BEdgePane.class);
  public Type getType() { return TYPE; }
}
