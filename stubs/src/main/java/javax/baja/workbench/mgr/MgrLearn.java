// Stand-in for Niagara's javax.baja.workbench.mgr.MgrLearn: the manager's discovery side. It
// follows the discovery job set on it and calls jobComplete when the job ends; its rows are the
// roots set by updateRoots and their children, depth first (the selection follows them as they are
// reloaded); the subclass turns a row into types and edit-row cells for Add and Match.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Subscriber;
import javax.baja.ui.table.TableModel;

public class MgrLearn extends TableModel
{
  public MgrLearn(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  protected MgrColumn[] makeColumns() { return new MgrColumn[0]; }

  public synchronized MgrColumn[] getColumns()
  {
    if (columns == null) columns = makeColumns();
    return columns;
  }

  /** The title shown over the table */
  protected String makeTableTitle() { return "Discovered"; }

  public synchronized BMgrLearnTable getTable()
  {
    if (table == null) table = new BMgrLearnTable(this);
    return table;
  }

  /** The manager loaded the component */
  public void load(BComponent c) { }

////////////////////////////////////////////////////////////////
// Job
////////////////////////////////////////////////////////////////

  public BJob getJob() { return job; }

  /** Follow the job at the ord (resolved from the manager's component) */
  public void setJob(BOrd ord) throws Exception { setJob((BJob)ord.get(manager.getCurrentValue())); }

  public void setJob(BJob job)
  {
    jobs.unsubscribeAll();
    this.job = job;
    done = false;
    jobs.subscribe(job);
    manager.getController().updateCommands();
    if (job.getJobState().isComplete()) ended(job);
  }

  private void ended(BJob job)
  {
    synchronized (this)
    {
      if (done || job != this.job) return;
      done = true;
    }
    jobs.unsubscribe(job);
    jobComplete(job);
    manager.getController().updateCommands();
  }

  /** The job set on this learn has ended */
  public void jobComplete(BJob job) { }

  private final Subscriber jobs = new Subscriber()
  {
    public void event(BComponentEvent e)
    {
      BJob j = (BJob)e.getSourceComponent();
      if (e.getSlot() == BJob.jobState && j.getJobState().isComplete()) ended(j);
    }
  };

////////////////////////////////////////////////////////////////
// Rows
////////////////////////////////////////////////////////////////

  /** The new roots; the learn table's selection follows its rows to where they are now, if still there */
  public void updateRoots(Object[] roots)
  {
    List<Object> was = Arrays.asList(getRowObjects());
    int[] sel = getTable().getSelection().getRows();
    getTable().getSelection().deselectAll();
    this.roots = roots;
    List<Object> rows = Arrays.asList(getRowObjects());
    for (int i : sel) if (rows.contains(was.get(i))) getTable().getSelection().select(rows.indexOf(was.get(i)));
  }

  public Object[] getRoots() { return roots; }

  public boolean hasChildren(Object row) { return false; }
  public boolean isDepthExpandable(int depth) { return false; }
  public Object[] getChildren(Object row) { return new Object[0]; }
  public BImage getIcon(Object row) { return null; }

  /** The types a row can be added or matched as */
  public MgrTypeInfo[] toTypes(Object row) throws Exception { return new MgrTypeInfo[0]; }

  /** Fill the edit row's cells and name from the discovered row */
  public void toRow(Object row, MgrEditRow editRow) throws Exception { }

  /** Whether the discovered row is the component already in the database */
  public boolean isExisting(Object row, BComponent comp) { return false; }

  /** Whether the row can be matched to the component: the component is of one of its types */
  public boolean isMatchable(Object row, BComponent comp)
  {
    try
    {
      for (MgrTypeInfo t : toTypes(row)) if (comp.getType().is(t.getType())) return true;
    }
    catch (Exception e) { }
    return false;
  }

  /** The rows as shown: the roots and their children, depth first */
  public Object[] getRowObjects()
  {
    ArrayList<Object> rows = new ArrayList<>();
    ArrayList<Integer> depths = new ArrayList<>();
    if (roots != null) for (Object r : roots) flatten(r, 0, rows, depths);
    this.depths = depths;
    return rows.toArray();
  }

  private void flatten(Object row, int depth, ArrayList<Object> rows, ArrayList<Integer> depths)
  {
    rows.add(row);
    depths.add(depth);
    if (hasChildren(row)) for (Object k : getChildren(row)) flatten(k, depth + 1, rows, depths);
  }

  public int getRowCount() { return getRowObjects().length; }
  public int getColumnCount() { return getColumns().length; }
  public String getColumnName(int col) { return getColumns()[col].getDisplayName(null); }

  /** The cell as shown; the first is indented by depth and marks rows already in the database */
  public Object getValueAt(int row, int col)
  {
    Object r = getRowObjects()[row];
    MgrColumn column = getColumns()[col];
    String s = column.toDisplayString(r, column.get(r), null);
    if (col > 0) return s;
    boolean existing = false;
    for (BComponent c : manager.getModel().getRows()) existing |= isExisting(r, c);
    return "  ".repeat(depths.get(row)) + (existing ? "[existing] " : "") + s;
  }

  private final BAbstractManager manager;
  private MgrColumn[] columns;
  private BMgrLearnTable table;
  private volatile BJob job;
  private boolean done;
  private volatile Object[] roots;
  private ArrayList<Integer> depths = new ArrayList<>();
}
