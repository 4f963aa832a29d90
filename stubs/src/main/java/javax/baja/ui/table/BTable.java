// Stand-in for Niagara's javax.baja.ui.table.BTable: a table of its model's rows; it prints the
// column names and each row's cells as the model gives them, selected rows marked. It paints its
// cells through its cell renderer, each column as wide as its widest cell.
package javax.baja.ui.table;

import javax.baja.gx.Graphics;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;

public class BTable extends BWidget
{
  public BTable() { }
  public BTable(TableModel model) { setModel(model); }

  public TableModel getModel() { return model; }
  public void setModel(TableModel m) { model = m; m.table = this; }
  public TableCellRenderer getCellRenderer() { return renderer; }
  public void setCellRenderer(TableCellRenderer r) { renderer = r; r.table = this; }
  public TableController getController() { return controller; }
  public void setController(TableController c) { controller = c; c.table = this; }
  /**
   * The flag is only stored in this stub: cellPressed still clears the selection and selects one
   * row, and no selection call checks it.
   */
  public void setMultipleSelection(boolean v) { multipleSelection = v; }
  public boolean isMultipleSelection() { return multipleSelection; }

  public void paint(Graphics g)
  {
    TableCellRenderer.Cell cell = new TableCellRenderer.Cell();
    cell.height = renderer.getFont(cell).getAscent() + renderer.getFont(cell).getDescent() + 4;
    double x = 0;
    for (cell.column = 0; cell.column < model.getColumnCount(); cell.column++)
    {
      cell.width = 0;
      for (cell.row = 0; cell.row < model.getRowCount(); cell.row++)
        cell.width = Math.max(cell.width, renderer.getPreferredCellWidth(cell));
      for (cell.row = 0; cell.row < model.getRowCount(); cell.row++)
      {
        cell.selected = selection.isSelected(cell.row);
        g.push();
        try
        {
          g.translate(x, cell.row * cell.height);
          g.clip(0, 0, cell.width, cell.height);
          renderer.paintCell(g, cell);
        }
        finally
        {
          g.pop();
        }
      }
      x += cell.width;
    }
  }
  public TableSelection getSelection() { return selection; }

  /** Called when the selection changes */
  protected void selectionChanged() { }

  public static final Topic selectionModified = newTopic(0, null);
  public void fireSelectionModified(BValue event) { fire(selectionModified, event, null); }

  /** Headless: a click on the cell (pressed, then released), handed to the controller as a screen does */
  public void clickCell(int row, int col)
  {
    BMouseEvent e = new BMouseEvent();
    controller.cellPressed(e, row, col);
    controller.cellReleased(e, row, col);
  }

  protected void printRows(StringBuilder out, String indent)
  {
    if (model == null) return;
    StringBuilder head = new StringBuilder();
    for (int c = 0; c < model.getColumnCount(); c++) head.append(c == 0 ? "" : " | ").append(model.getColumnName(c));
    out.append(indent).append("  ").append(head).append('\n');
    for (int r = 0; r < model.getRowCount(); r++)
    {
      StringBuilder row = new StringBuilder();
      for (int c = 0; c < model.getColumnCount(); c++) row.append(c == 0 ? "" : " | ").append(model.getValueAt(r, c));
      out.append(indent).append(selection.isSelected(r) ? "* " : "- ").append(row).append('\n');
    }
  }

  public static final Type TYPE = Sys.loadType(BTable.class);
  public Type getType() { return TYPE; }

  private TableModel model;
  private TableCellRenderer renderer;
  private TableController controller;
  private boolean multipleSelection = true;

  {
    setCellRenderer(new TableCellRenderer());
    setController(new TableController());
  }
  private final TableSelection selection = new TableSelection(this::selectionChanged);
}
