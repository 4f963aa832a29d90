// Stand-in for Niagara's javax.baja.ui.table.TableController: a table's handling of the user's
// mouse and keys; pressing a cell selects its row alone. Headless, BTable.clickCell is a click.
package javax.baja.ui.table;

import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;

public class TableController
{
  public BTable getTable() { return table; }
  public TableModel getModel() { return table.getModel(); }
  public TableSelection getSelection() { return table.getSelection(); }

  public void keyPressed(BKeyEvent event) { }

  protected void cellPressed(BMouseEvent event, int row, int col)
  {
    getSelection().deselectAll();
    getSelection().select(row);
  }

  protected void cellReleased(BMouseEvent event, int row, int col) { }

  BTable table;
}
