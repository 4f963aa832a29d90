// Stand-in for Niagara's javax.baja.workbench.nav.tree.BNavTree: a tree of nav nodes from a root
// (a component space: its root component). popup() is a right click on the selected node.
package javax.baja.workbench.nav.tree;

import com.tridium.workbench.nav.BComponentMenuAgent;

import javax.baja.nav.BINavNode;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.tree.BTree;

public class BNavTree extends BTree
{
  public BNavTree() { }
  public BNavTree(BComponentSpace space) { this((BINavNode)space.getRootComponent()); }
  public BNavTree(BINavNode root) { setRoot(new NavTreeNode(this, null, root)); }

  /** The popup menu of the selected node's object */
  public BMenu popup() { return BComponentMenuAgent.makePopup(this, (BObject)((NavTreeNode)getSelection().getNode()).getNavNode()); }

  public static final Type TYPE = Sys.loadType(BNavTree.class);
  public Type getType() { return TYPE; }
}
