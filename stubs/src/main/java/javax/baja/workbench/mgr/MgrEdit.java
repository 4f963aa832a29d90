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

  /** Whether the column's editor is readonly for the rows */
  public boolean isReadonly(MgrEditRow[] rows, MgrColumn col) { return !col.isEditable(); }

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

  /** Save the modified editable cells into the targets, rename the renamed; the model adds the new ones */
  public void apply(Context cx)
    throws Exception
  {
    MgrColumn[] cols = manager.getModel().getColumns();
    ArrayList<MgrEditRow> added = new ArrayList<>();
    for (MgrEditRow row : rows)
    {
      for (int i = 0; i < cols.length; i++)
        if (cols[i].isEditable() && row.isModified(i)) cols[i].save(row, row.getCell(i), cx);
      BComponent t = row.getTarget();
      if (t.getParent() == null)
        added.add(row);
      else if (!row.getName().equals(t.getName()))
        t.getParentComponent().rename(t.getPropertyInParent(), row.getName(), cx);
    }
    if (!added.isEmpty()) manager.getModel().addInstances(added.toArray(new MgrEditRow[0]), cx);
  }

  private final BAbstractManager manager;
  private final String title;
  private final ArrayList<MgrEditRow> rows = new ArrayList<>();
}
