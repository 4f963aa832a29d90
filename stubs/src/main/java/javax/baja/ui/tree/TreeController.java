// Stand-in for Niagara's javax.baja.ui.tree.TreeController: what a user's input does on a tree;
// a double click on a node runs doSelectAction.
package javax.baja.ui.tree;

public class TreeController
{
  public BTree getTree() { return tree; }

  /** A node double clicked */
  protected void doSelectAction(TreeNode node, double x, double y) { }

  /** Double click the node */
  public void selectAction(TreeNode node)
  {
    tree.getSelection().select(node);
    doSelectAction(node, 0, 0);
  }

  BTree tree;
}
