// Stand-in for Niagara's javax.baja.ui.list.BList: a list of items, one of them selected or none.
package javax.baja.ui.list;

import java.util.ArrayList;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BList extends BWidget
{
  public void addItem(Object item) { items.add(item); }
  public void removeAllItems() { items.clear(); selected = -1; }
  public int getItemCount() { return items.size(); }
  public Object getItem(int i) { return items.get(i); }

  public int getSelectedIndex() { return selected; }
  public Object getSelectedItem() { return selected < 0 || selected >= items.size() ? null : items.get(selected); }
  public void setSelectedIndex(int i) { selected = i; }

  protected void printRows(StringBuilder out, String indent)
  {
    for (int i = 0; i < items.size(); i++)
      out.append(indent).append(i == selected ? "* " : "- ").append(items.get(i)).append('\n');
  }

  public static final Type TYPE = Sys.loadType(BList.class);
  public Type getType() { return TYPE; }

  private final ArrayList<Object> items = new ArrayList<>();
  private int selected = -1;
}
