// Stand-in for Niagara's javax.baja.ui.text.BTextEditor: a text of many lines, with a parser.
package javax.baja.ui.text;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BTextEditor extends BWidget
{
  public String getText() { return text; }
  public void setText(String t) { text = t; }
  public void setParser(Parser p) { parser = p; }
  public Parser getParser() { return parser; }
  /**
   * The flag is only stored in this stub; nothing reads it, and there is no getter for it.
   */
  public void setEditable(boolean v) { editable = v; }

  protected String printText() { return text; }

  public static final Type TYPE = Sys.loadType(BTextEditor.class);
  public Type getType() { return TYPE; }

  private String text = "";
  private Parser parser = new Parser();
  private boolean editable = true;
}
