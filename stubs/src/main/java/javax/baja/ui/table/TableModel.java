// Stand-in for Niagara's javax.baja.ui.table.TableModel: the rows and columns a table shows.
package javax.baja.ui.table;

import javax.baja.gx.BImage;
import javax.baja.ui.enums.BHalign;

public abstract class TableModel
{
  /** The table showing the model, or null */
  public BTable getTable() { return table; }
  public TableSelection getSelection() { return table.getSelection(); }

  public BHalign getColumnAlignment(int col) { return BHalign.left; }
  public BImage getRowIcon(int row) { return null; }

  public abstract int getRowCount();
  public abstract int getColumnCount();
  public abstract String getColumnName(int col);

  /** The cell as shown */
  public abstract Object getValueAt(int row, int col);

  /** The cells changed: headless, a table reads them when it next shows them */
  public void updateTable() { }

  BTable table;
}
