// Stand-in for Niagara's javax.baja.ui.treetable.TreeTableSelection: the selected rows of a tree
// table; a change fires the table's selectionModified.
package javax.baja.ui.treetable;

import javax.baja.ui.table.TableSelection;

public class TreeTableSelection extends TableSelection
{
  public TreeTableSelection() { this(new Changed()); }

  private TreeTableSelection(Changed c)
  {
    super(c);
    this.changed = c;
  }

  public TreeTableModel getTreeTableModel() { return changed.table.getTreeTableModel(); }

  /** The table's selection of rows */
  public TableSelection getSelection() { return this; }

  void clear() { changed.quiet = true; deselectAll(); changed.quiet = false; }

  static class Changed implements Runnable
  {
    public void run() { if (table != null && !quiet) table.fireSelectionModified(null); }

    BTreeTable table;
    boolean quiet;
  }

  final Changed changed;
}
