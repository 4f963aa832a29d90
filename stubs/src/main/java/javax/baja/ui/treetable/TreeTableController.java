// Stand-in for Niagara's javax.baja.ui.treetable.TreeTableController: a tree table's handling of
// the user's input; a right click asks it for the popup menu of the selected nodes.
package javax.baja.ui.treetable;

import javax.baja.ui.BMenu;

public class TreeTableController
{
  public BTreeTable getTable() { return table; }

  /** The popup menu of the nodes, or null */
  protected BMenu makePopup(TreeTableSubject subject) { return null; }

  BTreeTable table;
}
