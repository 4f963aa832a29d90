// Stand-in for Niagara's javax.baja.ui.table.TableModel: the rows and columns a table shows.
package javax.baja.ui.table;

public abstract class TableModel
{
  public abstract int getRowCount();
  public abstract int getColumnCount();
  public abstract String getColumnName(int col);

  /** The cell as shown */
  public abstract Object getValueAt(int row, int col);
}
