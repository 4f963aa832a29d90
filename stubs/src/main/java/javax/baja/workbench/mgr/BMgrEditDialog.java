// Stand-in for the dialog of Niagara's manager edits: a table of the edit rows' cells and, for each
// editable column, its editor (from the column's toEditor), with OK and Cancel. OK takes the
// modified editors into the rows' cells (the column's fromEditor).
package javax.baja.workbench.mgr;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.CommandEvent;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;

public class BMgrEditDialog extends BDialog
{
  public BMgrEditDialog() { }

  BMgrEditDialog(MgrEdit edit)
  {
    super(edit.getManager(), edit.getTitle(), true);
    this.edit = edit;
    MgrEditRow[] rows = edit.getRows();
    MgrColumn[] cols = edit.getManager().getModel().getColumns();
    editors = new BWbEditor[cols.length];
    BGridPane fields = new BGridPane(2);
    for (int i = 0; i < cols.length; i++)
    {
      if (edit.isReadonly(rows, cols[i])) continue;
      editors[i] = cols[i].toEditor(rows, i, null);
      if (editors[i] == null) continue;
      fields.add(null, new BLabel(cols[i].getDisplayName(null)));
      fields.add("field" + i, editors[i]);
    }
    BFlowPane buttons = new BFlowPane();
    buttons.add(null, new BButton(new Command(this, lex.getText("action.ok"))
    {
      public CommandArtifact doInvoke(CommandEvent e) throws Exception { ok(); return null; }
    }));
    buttons.add(null, new BButton(new Command(this, lex.getText("action.cancel"))
    {
      public CommandArtifact doInvoke(CommandEvent e) { close(); return null; }
    }));
    BEdgePane pane = new BEdgePane();
    pane.setTop(new BTable(new Rows()));
    pane.setCenter(fields);
    pane.setBottom(buttons);
    setContent(pane);
  }

  public MgrEdit getEdit() { return edit; }

  /** The editor of the column, or null */
  public BWbEditor getEditor(MgrColumn c) { return editors[edit.getManager().getModel().getColumnIndex(c)]; }

  boolean isOk() { return ok; }

  private void ok()
    throws Exception
  {
    MgrColumn[] cols = edit.getManager().getModel().getColumns();
    for (int i = 0; i < cols.length; i++)
      if (editors[i] != null && editors[i].isModified()) cols[i].fromEditor(edit.getRows(), i, editors[i]);
    ok = true;
    close();
  }

  /** The rows' cells (the target's value where a column loads none) as the columns show them */
  class Rows extends TableModel
  {
    MgrColumn[] cols = edit.getManager().getModel().getColumns();

    public int getRowCount() { return edit.getRows().length; }
    public int getColumnCount() { return cols.length; }
    public String getColumnName(int col) { return cols[col].getDisplayName(null); }

    public Object getValueAt(int row, int col)
    {
      MgrEditRow r = edit.getRows()[row];
      if (cols[col] instanceof MgrColumn.Name) return cols[col].load(r).toString();
      Object cell = r.getCell(col) != null ? r.getCell(col) : cols[col].get(r.getTarget());
      return cols[col].toDisplayString(r.getTarget(), cell, null);
    }
  }

  public static final Type TYPE = Sys.loadType(BMgrEditDialog.class);
  public Type getType() { return TYPE; }

  private static final Lexicon lex = Lexicon.make("bajaui");
  private MgrEdit edit;
  private BWbEditor[] editors;
  private boolean ok;
}
