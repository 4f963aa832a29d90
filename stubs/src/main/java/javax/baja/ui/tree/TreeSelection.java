// Stand-in for Niagara's javax.baja.ui.tree.TreeSelection: the selected node of a tree.
package javax.baja.ui.tree;

public class TreeSelection
{
  /** The selected node, or null */
  public TreeNode getNode() { return node; }

  public void select(TreeNode node) { this.node = node; }

  public void deselectAll() { node = null; }

  private volatile TreeNode node;
}
