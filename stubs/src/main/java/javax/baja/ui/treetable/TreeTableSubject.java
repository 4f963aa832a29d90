// Stand-in for Niagara's javax.baja.ui.treetable.TreeTableSubject: the nodes a popup menu is for.
package javax.baja.ui.treetable;

public class TreeTableSubject
{
  public TreeTableSubject(TreeTableNode[] nodes) { this.nodes = nodes; }

  public TreeTableNode[] getNodes() { return nodes; }

  private final TreeTableNode[] nodes;
}
