// Stand-in for Niagara's javax.baja.workbench.mgr.MgrModel: the manager's table model. Its rows
// are the loaded component's children of the include types, read as they are now; rows shown are
// subscribed as a screen subscribes them.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.table.TableModel;

public class MgrModel extends TableModel
{
  public MgrModel(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  protected MgrColumn[] makeColumns() { return new MgrColumn[0]; }

  public synchronized MgrColumn[] getColumns()
  {
    if (columns == null) columns = makeColumns();
    return columns;
  }

  public int getColumnIndex(MgrColumn c)
  {
    MgrColumn[] cols = getColumns();
    for (int i = 0; i < cols.length; i++) if (cols[i] == c) return i;
    throw new IllegalArgumentException("not a column of " + getClass().getName() + ": " + c);
  }

  public Type[] getIncludeTypes() { return new Type[] { BComponent.TYPE }; }

  /** The types the New command makes */
  public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[0]; }

  /** The table of the rows; the subclass may make its own */
  protected BMgrTable makeTable() { return new BMgrTable(this); }

  /** The title shown over the table */
  protected String makeTableTitle() { return "Database"; }

  public synchronized BMgrTable getTable()
  {
    if (table == null) table = makeTable();
    return table;
  }

  public void load(BComponent target) { this.target = target; }

  public BComponent getTarget() { return target; }

  /** The component for a new row of the type */
  public BComponent newInstance(MgrTypeInfo info) throws Exception { return info.newInstance(); }

  /** Add the new rows' targets under the target */
  public CommandArtifact addInstances(MgrEditRow[] rows, Context cx)
    throws Exception
  {
    for (MgrEditRow row : rows)
      target.add(target.getSlot(row.getName()) == null ? row.getName() : row.getName() + "?", row.getTarget(), 0, null, cx);
    return null;
  }

  /** The target's children of the include types */
  public BComponent[] getRows()
  {
    ArrayList<BComponent> rows = new ArrayList<>();
    if (target == null) return new BComponent[0];
    for (BComponent c : candidates(target))
    {
      for (Type t : getIncludeTypes())
        if (c.getType().is(t)) { rows.add(c); break; }
    }
    for (BComponent c : rows) if (shown.add(c)) c.lease(0, 600000L);
    return rows.toArray(new BComponent[0]);
  }

  /** The components the rows are picked from: the target's children */
  protected BComponent[] candidates(BComponent target) { return target.getChildComponents(); }

  public BComponent getComponentAt(int row) { return getRows()[row]; }

  public int getRowCount() { return getRows().length; }
  public int getColumnCount() { return getColumns().length; }
  public String getColumnName(int col) { return getColumns()[col].getDisplayName(null); }

  public Object getValueAt(int row, int col)
  {
    BComponent c = getComponentAt(row);
    MgrColumn column = getColumns()[col];
    return column.toDisplayString(c, column.get(c), null);
  }

  private final BAbstractManager manager;
  private MgrColumn[] columns;
  private BMgrTable table;
  private volatile BComponent target;
  private final Set<BComponent> shown = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
}
