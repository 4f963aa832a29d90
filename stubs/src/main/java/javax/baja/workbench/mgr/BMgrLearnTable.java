// Stand-in for the learn (discovery) table of Niagara's managers: a tree table of the learn's
// rows, shown expanded, each indented by its depth and marked when already in the database.
package javax.baja.workbench.mgr;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;

public class BMgrLearnTable extends BTable
{
  public BMgrLearnTable() { }
  public BMgrLearnTable(MgrLearn learn) { super(learn); }

  public MgrLearn getLearn() { return (MgrLearn)getModel(); }

  public Object getObjectAt(int row) { return getLearn().getRowObjects()[row]; }

  public Object[] getSelectedObjects()
  {
    Object[] rows = getLearn().getRowObjects();
    int[] sel = getSelection().getRows();
    Object[] r = new Object[sel.length];
    for (int i = 0; i < sel.length; i++) r[i] = rows[sel[i]];
    return r;
  }

  protected void selectionChanged() { getLearn().getManager().getController().updateCommands(); }

  public static final Type TYPE = Sys.loadType(BMgrLearnTable.class);
  public Type getType() { return TYPE; }
}
