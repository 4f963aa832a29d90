// Stand-in for Niagara's javax.baja.ui.list.ListModel: the items a list shows.
package javax.baja.ui.list;

public abstract class ListModel
{
  public abstract int getItemCount();
  public abstract Object getItem(int index);

  public BList getList() { return list; }

  /** The items changed: the list shows them anew */
  public void updateList() { if (list != null) list.repaint(); }

  BList list;
}
