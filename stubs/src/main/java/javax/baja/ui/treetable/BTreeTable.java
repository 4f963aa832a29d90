// Stand-in for Niagara's javax.baja.ui.treetable.BTreeTable: a table of a tree model's rows; it
// prints the column names and each row's cells, the first indented by the node's depth, selected
// rows marked. popup() is a right click: the controller's menu of the selected nodes.
package javax.baja.ui.treetable;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableSelection;

public class BTreeTable extends BTable
{
  public BTreeTable() { setSelection(new TreeTableSelection()); }

  public TreeTableModel getTreeTableModel() { return treeModel; }

  public void setModel(TreeTableModel m)
  {
    treeModel = m;
    m.table = this;
  }

  public TableSelection getSelection() { return selection; }

  public void setSelection(TreeTableSelection s)
  {
    selection = s;
    s.changed.table = this;
  }

  public TreeTableController getTreeTableController() { return controller; }

  public void setController(TreeTableController c)
  {
    controller = c;
    c.table = this;
  }

  /** A right click on the selected rows: the controller's popup menu for their nodes */
  public BMenu popup()
  {
    int[] rows = selection.getRows();
    TreeTableNode[] nodes = new TreeTableNode[rows.length];
    for (int i = 0; i < rows.length; i++) nodes[i] = treeModel.rowToNode(rows[i]);
    return controller == null ? null : controller.makePopup(new TreeTableSubject(nodes));
  }

  protected void printRows(StringBuilder out, String indent)
  {
    if (treeModel == null) return;
    StringBuilder head = new StringBuilder();
    for (int c = 0; c < treeModel.getColumnCount(); c++) head.append(c == 0 ? "" : " | ").append(treeModel.getColumnName(c));
    out.append(indent).append("  ").append(head).append('\n');
    for (int r = 0; r < treeModel.getRowCount(); r++)
    {
      TreeTableNode n = treeModel.rowToNode(r);
      StringBuilder row = new StringBuilder("  ".repeat(n.getDepth()));
      for (int c = 0; c < treeModel.getColumnCount(); c++) row.append(c == 0 ? "" : " | ").append(n.getValueAt(c));
      out.append(indent).append(selection.isSelected(r) ? "* " : "- ").append(row).append('\n');
    }
  }

  public static final Type TYPE = Sys.loadType(BTreeTable.class);
  public Type getType() { return TYPE; }

  private TreeTableModel treeModel;
  private TreeTableSelection selection;
  private TreeTableController controller;
}
