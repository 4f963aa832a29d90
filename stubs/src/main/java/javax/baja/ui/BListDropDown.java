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

  /** Show the item as selected (as loaded, not as a user's pick) */
  public void setSelectedItem(Object item)
  {
    for (int i = 0; i < getList().getItemCount(); i++)
      if (getList().getItem(i).equals(item)) getList().setSelectedIndex(i);
  }

  public static final Type TYPE = Sys.loadType(BListDropDown.class);
  public Type getType() { return TYPE; }
}
