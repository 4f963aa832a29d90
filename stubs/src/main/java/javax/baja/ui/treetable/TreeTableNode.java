// Stand-in for Niagara's javax.baja.ui.treetable.TreeTableNode: a node of a tree table's model:
// its parent, children, cells and icon, and whether its children are shown.
package javax.baja.ui.treetable;

import javax.baja.gx.BImage;

public abstract class TreeTableNode
{
  public TreeTableNode(TreeTableModel model) { this.model = model; }

  public TreeTableNode(TreeTableNode parent)
  {
    this.model = parent.getModel();
    this.parent = parent;
  }

  public TreeTableModel getModel() { return model; }
  public BTreeTable getTable() { return model.getTable(); }
  public TreeTableNode getParent() { return parent; }

  public abstract int getChildCount();
  public abstract TreeTableNode getChild(int index);

  /** The cell of the column as shown */
  public abstract Object getValueAt(int col);

  public BImage getIcon() { return null; }

  public int getDepth() { return parent == null ? 0 : parent.getDepth() + 1; }

  public boolean isExpanded() { return expanded; }

  /** Show (or hide) the node's children */
  public void setExpanded(boolean v)
  {
    if (expanded == v) return;
    expanded = v;
    model.updateTreeTable(true);
  }

  private final TreeTableModel model;
  private TreeTableNode parent;
  private boolean expanded;
}
