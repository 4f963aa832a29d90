// Stand-in for Niagara's javax.baja.ui.BListDropDown: a drop-down choosing an item of its list.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BListDropDown extends BDropDown
{
  /** The widget showing the selection (or a notice instead) */
  public void setDisplayWidget(BWidget w)
  {
    if (get("display") != null) remove("display");
    add("display", w);
  }

  public static final Type TYPE = Sys.loadType(BListDropDown.class);
  public Type getType() { return TYPE; }
}
