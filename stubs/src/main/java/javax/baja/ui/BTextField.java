// Stand-in for Niagara's javax.baja.ui.BTextField: a one-line text, editable or not; a change
// fires textModified.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.text.TextRenderer;

public class BTextField extends BWidget
{
  public static final Topic textModified = newTopic(0, null);

  public BTextField() { this(""); }
  public BTextField(String text) { this.text = text; }
  public BTextField(String text, int columns) { this(text); this.columns = columns; }

  public String getText() { return text; }

  public void setText(String t)
  {
    text = t;
    fire(textModified, new BWidgetEvent(this), null);
    if (model != null) model.setText(t);
  }

  /** The model told of each change of the text */
  public void setModel(javax.baja.ui.text.TextModel m) { model = m; }

  public boolean isEditable() { return editable; }
  public void setEditable(boolean v) { editable = v; }
  public void setRenderer(TextRenderer r) { renderer = r; }
  public TextRenderer getRenderer() { return renderer; }
  /**
   * Columns are only stored in this stub and set no preferred width, unlike Niagara, whose field
   * sizes its width from them.
   */
  public void setVisibleColumns(int n) { columns = n; }

  protected String printText() { return text; }

  public static final Type TYPE = Sys.loadType(BTextField.class);
  public Type getType() { return TYPE; }

  private String text;
  private boolean editable = true;
  private TextRenderer renderer;
  private int columns;
  private javax.baja.ui.text.TextModel model;
}
