// Stand-in for Niagara's javax.baja.workbench.mgr.MgrEditRow: one component being added or edited:
// its target, name and a cell per column, loaded from the target by the columns.
package javax.baja.workbench.mgr;

import java.util.Objects;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public class MgrEditRow
{
  MgrEditRow(MgrEdit edit, BComponent target, MgrTypeInfo[] types)
  {
    this.edit = edit;
    this.target = target;
    this.types = types;
    this.name = target.getName();
    MgrColumn[] cols = edit.getManager().getModel().getColumns();
    loaded = new BValue[cols.length];
    cells = new BValue[cols.length];
    for (int i = 0; i < cols.length; i++) cells[i] = loaded[i] = cols[i].load(this);
  }

  public BAbstractManager getManager() { return edit.getManager(); }
  public BComponent getTarget() { return target; }
  public MgrTypeInfo[] getTypes() { return types; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  /** The name of a new row, loaded into its Name cells; a component already named keeps its name */
  public void setDefaultName(String name)
  {
    if (target.getParent() != null) return;
    this.name = name;
    MgrColumn[] cols = getManager().getModel().getColumns();
    for (int i = 0; i < cols.length; i++) if (cols[i] instanceof MgrColumn.Name) cells[i] = loaded[i] = cols[i].load(this);
  }

  public BValue getCell(int col) { return cells[col]; }
  public BValue getCell(MgrColumn c) { return cells[getManager().getModel().getColumnIndex(c)]; }
  public void setCell(int col, BValue v) { cells[col] = v; }
  public void setCell(MgrColumn c, BValue v) { cells[getManager().getModel().getColumnIndex(c)] = v; }

  /** The cell differs from what was loaded */
  public boolean isModified(int col)
  {
    BValue a = loaded[col], b = cells[col];
    return !(Objects.equals(a, b) || (a instanceof BComplex && ((BComplex)a).equivalent(b)));
  }

  private final MgrEdit edit;
  private final BComponent target;
  private final MgrTypeInfo[] types;
  private final BValue[] loaded;
  private final BValue[] cells;
  private String name;
}
