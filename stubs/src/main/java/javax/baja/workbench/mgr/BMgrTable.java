// Stand-in for Niagara's javax.baja.workbench.mgr.BMgrTable: the manager's table of components;
// a selection change updates the manager's commands. popup() is a right click on the selected rows.
package javax.baja.workbench.mgr;

import com.tridium.workbench.nav.BComponentMenuAgent;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.table.BTable;
import javax.baja.workbench.component.table.ComponentTableSubject;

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

  public boolean isDeleteEnabled() { return getSelection().getRows().length > 0; }

  /** Delete the selected components */
  public CommandArtifact doDelete()
    throws Exception
  {
    for (BComponent c : getSelectedComponents()) ((BComponent)c.getParent()).remove(c);
    return null;
  }

  /** The popup menu of the selected rows: the menu agents' items for the first, then the controller's (its actions on none when no row is selected) */
  public BMenu popup()
  {
    BComponent[] sel = getSelectedComponents();
    BComponent active = sel.length == 0 ? null : sel[0];
    return getManager().getController().makePopup(this, new ComponentTableSubject(sel, active), active == null ? null : BComponentMenuAgent.makePopup(this, active));
  }

  protected void selectionChanged() { getComponentModel().getManager().getController().updateCommands(); }

  public static final Type TYPE = Sys.loadType(BMgrTable.class);
  public Type getType() { return TYPE; }
}
