// Stand-in for Niagara's javax.baja.ui.pane.BTextEditorPane: a text editor of so many rows and columns
// in a scrolling pane.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.text.BTextEditor;

public class BTextEditorPane extends BPane
{
  public BTextEditorPane(String text, int rows, int columns, boolean editable)
  {
    editor.setText(text);
    editor.setEditable(editable);
    place("editor", editor);
  }

  public BTextEditor getEditor() { return editor; }

  public static final Type TYPE = Sys.loadType(BTextEditorPane.class);
  public Type getType() { return TYPE; }

  private final BTextEditor editor = new BTextEditor();
}
