// Stand-in for Niagara's javax.baja.ui.table.BTable: a table of its model's rows; it prints the
// column names and each row's cells as the model gives them, selected rows marked.
package javax.baja.ui.table;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BTable extends BWidget
{
  public BTable() { }
  public BTable(TableModel model) { this.model = model; }

  public TableModel getModel() { return model; }
  public void setModel(TableModel m) { model = m; }
  public TableSelection getSelection() { return selection; }

  /** Called when the selection changes */
  protected void selectionChanged() { }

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
  private final TableSelection selection = new TableSelection(this::selectionChanged);
}
