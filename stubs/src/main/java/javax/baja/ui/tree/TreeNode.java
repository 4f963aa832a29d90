// Stand-in for Niagara's javax.baja.ui.tree.TreeNode: a node of a tree, in its tree under its
// parent; the subclass gives its children and text.
package javax.baja.ui.tree;

public abstract class TreeNode
{
  public TreeNode(BTree tree, TreeNode parent)
  {
    this.tree = tree;
    this.parent = parent;
  }

  public BTree getTree() { return tree; }
  public TreeNode getParent() { return parent; }

  public abstract TreeNode[] getChildren();

  public int getChildCount() { return getChildren().length; }
  public TreeNode getChild(int i) { return getChildren()[i]; }

  private final BTree tree;
  private final TreeNode parent;
}
