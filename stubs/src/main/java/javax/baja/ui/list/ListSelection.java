// Stand-in for Niagara's javax.baja.ui.list.ListSelection: which items of a list are selected; each
// change calls updateList.
package javax.baja.ui.list;

import java.util.TreeSet;

public class ListSelection
{
  public BList getList() { return list; }

  public boolean isSelected(int index) { return selected.contains(index); }
  public int getItemCount() { return selected.size(); }

  /** The selected indices, in order */
  public int[] getSelectedIndices() { return selected.stream().mapToInt(Integer::intValue).toArray(); }

  /** Add the item to the selection, as a ctrl-click does */
  public void select(int index) { selected.add(index); updateList(); }

  public void selectAll()
  {
    for (int i = 0; i < list.getItemCount(); ++i) selected.add(i);
    updateList();
  }

  public void deselectAll() { selected.clear(); updateList(); }

  /** The selection changed */
  public void updateList() { if (list != null) list.repaint(); }

  BList list;
  private final TreeSet<Integer> selected = new TreeSet<>();
}
