// Stand-in for Niagara's javax.baja.ui.pane.BTreePane: a tree in a scrolling pane.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.tree.BTree;

public class BTreePane extends BScrollPane
{
  public BTreePane() { }
  public BTreePane(BTree tree) { super(tree); }

  public BTree getTree() { return (BTree)getContent(); }

  public static final Type TYPE = Sys.loadType(BTreePane.class);
  public Type getType() { return TYPE; }
}
