// Stand-in for Niagara's javax.baja.ui.pane.BPane: a widget laying out child widgets, with
// alignments.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public abstract class BPane extends BWidget
{
  public void setHalign(BHalign a) { halign = a; }
  public void setValign(BValign a) { valign = a; }
  public void setAlign(BHalign a) { halign = a; }

  /** Put the widget in the named place, replacing what was there */
  protected void place(String name, BWidget w)
  {
    if (get(name) != null) remove(name);
    if (w != null) add(name, w);
  }

  public static final Type TYPE = Sys.loadType(BPane.class);
  public Type getType() { return TYPE; }

  private BHalign halign = BHalign.left;
  private BValign valign = BValign.top;
}
