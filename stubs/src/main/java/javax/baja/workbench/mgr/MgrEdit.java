// Stand-in for Niagara's javax.baja.workbench.mgr.MgrEdit: the rows of an Add, Match or Edit. open()
// shows them in a dialog with an editor per editable column; on OK, the modified editors go into
// the cells, the modified editable cells are saved into the targets, and new targets are added
// under the manager's component.
package javax.baja.workbench.mgr;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public class MgrEdit
{
  public MgrEdit(BAbstractManager manager, String title)
  {
    this.manager = manager;
    this.title = title;
  }

  public BAbstractManager getManager() { return manager; }
  public String getTitle() { return title; }

  public MgrEditRow addRow(BComponent target, MgrTypeInfo[] types)
  {
    MgrEditRow row = new MgrEditRow(this, target, types);
    rows.add(row);
    return row;
  }

  public MgrEditRow[] getRows() { return rows.toArray(new MgrEditRow[0]); }

  /** Show the dialog; apply the rows on OK. True when applied */
  public boolean open(Context cx)
    throws Exception
  {
    if (rows.isEmpty()) return false;
    BMgrEditDialog d = new BMgrEditDialog(this);
    d.open();
    if (!d.isOk()) return false;
    apply(cx);
    return true;
  }

  /** Save the modified editable cells into the targets; add the new ones, rename the renamed */
  public void apply(Context cx)
    throws Exception
  {
    MgrColumn[] cols = manager.getModel().getColumns();
    BComponent parent = manager.getModel().getTarget();
    for (MgrEditRow row : rows)
    {
      for (int i = 0; i < cols.length; i++)
        if (cols[i].isEditable() && row.isModified(i)) cols[i].save(row, row.getCell(i), cx);
      BComponent t = row.getTarget();
      if (t.getParent() == null)
        parent.add(parent.getSlot(row.getName()) == null ? row.getName() : row.getName() + "?", t, 0, null, cx);
      else if (!row.getName().equals(t.getName()))
        t.getParentComponent().rename(t.getPropertyInParent(), row.getName(), cx);
    }
  }

  private final BAbstractManager manager;
  private final String title;
  private final ArrayList<MgrEditRow> rows = new ArrayList<>();
}
