// Stand-in for Niagara's javax.baja.ui.pane.BConstrainedPane: one widget held within a minimum and a
// maximum size.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BConstrainedPane extends BPane
{
  public BConstrainedPane(BWidget content) { place("content", content); }

  /**
   * Only stored here, unlike Niagara's pane, which holds its content within these limits.
   */
  public void setMinSize(double w, double h) { minWidth = w; minHeight = h; }
  public void setMaxSize(double w, double h) { maxWidth = w; maxHeight = h; }
  public void setMinWidth(double w) { minWidth = w; }
  public void setMinHeight(double h) { minHeight = h; }
  public void setMaxWidth(double w) { maxWidth = w; }
  public void setMaxHeight(double h) { maxHeight = h; }

  public static final Type TYPE = Sys.loadType(BConstrainedPane.class);
  public Type getType() { return TYPE; }

  private double minWidth, minHeight, maxWidth, maxHeight;
}
