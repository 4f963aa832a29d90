// Stand-in for Niagara's javax.baja.ui.list.BList: a list of items, one of them selected or none; or
// the items of a ListModel, selected in a ListSelection (several at once), with a ListController.
package javax.baja.ui.list;

import java.util.ArrayList;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BList extends BWidget
{
  public BList()
  {
    controller.list = this;
    selection.list = this;
  }

  public void addItem(Object item) { items.add(item); }
  public void removeAllItems() { items.clear(); selected = -1; }
  public int getItemCount() { return model != null ? model.getItemCount() : items.size(); }
  public Object getItem(int i) { return model != null ? model.getItem(i) : items.get(i); }

  public int getSelectedIndex() { return selected; }
  public Object getSelectedItem() { return selected < 0 || selected >= items.size() ? null : items.get(selected); }
  public void setSelectedIndex(int i) { selected = i; }

  public void setModel(ListModel m) { model = m; m.list = this; }
  public ListModel getModel() { return model; }
  public void setController(ListController c) { controller = c; c.list = this; }
  public ListController getController() { return controller; }
  public void setSelection(ListSelection s) { selection = s; s.list = this; }
  public ListSelection getSelection() { return selection; }

  /** The items selected in the selection, in order */
  public Object[] getSelectedItems()
  {
    int[] sel = selection.getSelectedIndices();
    java.util.ArrayList<Object> r = new java.util.ArrayList<>();
    for (int i : sel) if (i < getItemCount()) r.add(getItem(i));
    return r.toArray();
  }

  protected void printRows(StringBuilder out, String indent)
  {
    for (int i = 0; i < getItemCount(); i++)
      out.append(indent).append(i == selected || selection.isSelected(i) ? "* " : "- ").append(getItem(i)).append('\n');
  }

  public static final Type TYPE = Sys.loadType(BList.class);
  public Type getType() { return TYPE; }

  private final ArrayList<Object> items = new ArrayList<>();
  private int selected = -1;
  private ListModel model;
  private ListController controller = new ListController();
  private ListSelection selection = new ListSelection();
}
