// Stand-in for Niagara's javax.baja.ui.table.DefaultTableModel: a model holding its rows, given
// column names; sorting reorders the rows by a column's values.
package javax.baja.ui.table;

import java.util.ArrayList;
import java.util.Comparator;

public class DefaultTableModel extends TableModel
{
  public DefaultTableModel(String[] columns) { this.columns = columns; }

  public synchronized void addRow(Object[] row) { rows.add(row); }

  public synchronized int getRowCount() { return rows.size(); }
  public int getColumnCount() { return columns.length; }
  public String getColumnName(int col) { return columns[col]; }
  public synchronized Object getValueAt(int row, int col) { return rows.get(row)[col]; }

  public synchronized void sortByColumn(int col, boolean ascending)
  {
    Comparator<Object[]> c = Comparator.comparing(r -> String.valueOf(r[col]));
    rows.sort(ascending ? c : c.reversed());
  }

  private final String[] columns;
  private final ArrayList<Object[]> rows = new ArrayList<>();
}
