// Stand-in for Niagara's javax.baja.workbench.nav.tree.NavTreeNode: a nav tree's node of a nav
// node; its children are the nav node's.
package javax.baja.workbench.nav.tree;

import javax.baja.nav.BINavNode;
import javax.baja.ui.tree.BTree;
import javax.baja.ui.tree.TreeNode;

public class NavTreeNode extends TreeNode
{
  public NavTreeNode(BTree tree, TreeNode parent, BINavNode node)
  {
    super(tree, parent);
    this.node = node;
  }

  public BINavNode getNavNode() { return node; }

  public TreeNode[] getChildren()
  {
    BINavNode[] kids = node.getNavChildren();
    TreeNode[] r = new TreeNode[kids.length];
    for (int i = 0; i < kids.length; i++) r[i] = new NavTreeNode(getTree(), this, kids[i]);
    return r;
  }

  public String toString() { return node.getNavName(); }

  private final BINavNode node;
}
