// Stand-in for Niagara's javax.baja.ui.list.ListController: how a list answers the user's input.
// Headless: rightClick(index) is the right click on that item (-1: below the items).
package javax.baja.ui.list;

import javax.baja.ui.event.BMouseEvent;

public class ListController
{
  public BList getList() { return list; }

  /** A right click on the item (or -1) opens the popup menu */
  public void rightClick(int index) { popup(new BMouseEvent(), index); }

  protected void popup(BMouseEvent e, int index) { }

  BList list;
}
