// Stand-in for Niagara's javax.baja.ui.tree.BTree: a tree of nodes under its root, with a
// selection and a controller; it prints the root's children as a screen shows them first.
package javax.baja.ui.tree;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BTree extends BWidget
{
  public TreeNode getRoot() { return root; }
  public void setRoot(TreeNode root) { this.root = root; }

  public TreeSelection getSelection() { return selection; }

  public TreeController getController() { return controller; }
  public void setController(TreeController c)
  {
    controller = c;
    c.tree = this;
  }

  public boolean isReadonly() { return readonly; }
  public void setReadonly(boolean v) { readonly = v; }

  protected void printRows(StringBuilder out, String indent)
  {
    if (root != null) for (TreeNode n : root.getChildren()) out.append(indent).append(n).append('\n');
  }

  public static final Type TYPE = Sys.loadType(BTree.class);
  public Type getType() { return TYPE; }

  private TreeNode root;
  private final TreeSelection selection = new TreeSelection();
  private TreeController controller;
  private boolean readonly;

  { setController(new TreeController()); }
}
