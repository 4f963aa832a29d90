// Stand-in for Niagara's javax.baja.ui.table.TableSelection: the selected rows of a table; a
// change tells the table's listener.
package javax.baja.ui.table;

import java.util.TreeSet;

public class TableSelection
{
  public TableSelection(Runnable changed) { this.changed = changed; }

  /** Select (or deselect) the row */
  public void select(int row, boolean selected)
  {
    synchronized (rows) { if (selected) rows.add(row); else rows.remove(row); }
    changed.run();
  }

  public void select(int row) { select(row, true); }

  public void deselectAll()
  {
    synchronized (rows) { rows.clear(); }
    changed.run();
  }

  public boolean isSelected(int row) { synchronized (rows) { return rows.contains(row); } }

  /** The first selected row, or -1 */
  public int getRow() { synchronized (rows) { return rows.isEmpty() ? -1 : rows.first(); } }

  /** The number of rows selected */
  public int getRowCount() { synchronized (rows) { return rows.size(); } }

  public int[] getRows() { synchronized (rows) { return rows.stream().mapToInt(Integer::intValue).toArray(); } }

  private final TreeSet<Integer> rows = new TreeSet<>();
  private final Runnable changed;
}
