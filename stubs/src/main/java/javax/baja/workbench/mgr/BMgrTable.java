// Stand-in for Niagara's javax.baja.workbench.mgr.BMgrTable: the manager's table of components;
// a selection change updates the manager's commands.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;

public class BMgrTable extends BTable
{
  public BMgrTable() { }
  public BMgrTable(MgrModel model) { super(model); }

  public MgrModel getComponentModel() { return (MgrModel)getModel(); }

  public BAbstractManager getManager() { return getComponentModel().getManager(); }

  public BComponent getComponentAt(int row) { return getComponentModel().getComponentAt(row); }

  public BComponent[] getSelectedComponents()
  {
    BComponent[] rows = getComponentModel().getRows();
    int[] sel = getSelection().getRows();
    BComponent[] r = new BComponent[sel.length];
    for (int i = 0; i < sel.length; i++) r[i] = rows[sel[i]];
    return r;
  }

  public BComponent getSelectedComponent()
  {
    BComponent[] sel = getSelectedComponents();
    return sel.length == 0 ? null : sel[0];
  }

  protected void selectionChanged() { getComponentModel().getManager().getController().updateCommands(); }

  public static final Type TYPE = Sys.loadType(BMgrTable.class);
  public Type getType() { return TYPE; }
}
