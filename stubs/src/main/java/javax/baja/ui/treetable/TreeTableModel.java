// Stand-in for Niagara's javax.baja.ui.treetable.TreeTableModel: the roots of a tree table, its
// columns, and its rows: the roots and, under each expanded node, its children, depth first.
// The rows are built when first read and rebuilt by updateTreeTable.
package javax.baja.ui.treetable;

import java.util.ArrayList;

public abstract class TreeTableModel
{
  public abstract int getRootCount();
  public abstract TreeTableNode getRoot(int index);
  public abstract int getColumnCount();
  public abstract String getColumnName(int col);

  public BTreeTable getTable() { return table; }
  public TreeTableSelection getSelection() { return table == null ? null : (TreeTableSelection)table.getSelection(); }

  /** Rebuild the rows from the nodes; the selected nodes still shown stay selected */
  public void updateTreeTable(boolean b)
  {
    TreeTableSelection sel = getSelection();
    ArrayList<TreeTableNode> selected = new ArrayList<>();
    if (sel != null && rows != null)
      for (int r : sel.getRows()) if (r < rows.size()) selected.add(rows.get(r));
    ArrayList<TreeTableNode> list = new ArrayList<>();
    for (int i = 0; i < getRootCount(); i++) add(getRoot(i), list);
    rows = list;
    if (sel != null && sel.getRowCount() > 0)
    {
      sel.clear();
      for (TreeTableNode n : selected) if (list.contains(n)) sel.select(list.indexOf(n));
    }
  }

  /** The cells changed, the rows did not: headless, nothing to redraw */
  public void updateTable(boolean b) { }

  private void add(TreeTableNode n, ArrayList<TreeTableNode> list)
  {
    list.add(n);
    if (n.isExpanded()) for (int i = 0; i < n.getChildCount(); i++) add(n.getChild(i), list);
  }

  private ArrayList<TreeTableNode> rows()
  {
    if (rows == null) updateTreeTable(false);
    return rows;
  }

  public int getRowCount() { return rows().size(); }
  public TreeTableNode rowToNode(int row) { return rows().get(row); }

  /** The node's row, or -1 when it is not shown */
  public int nodeToRow(TreeTableNode node) { return rows().indexOf(node); }

  BTreeTable table;
  private ArrayList<TreeTableNode> rows;
}
