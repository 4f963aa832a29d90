// Stand-in for Niagara's javax.baja.ui.BLabel: a text shown.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLabel extends BWidget
{
  public BLabel() { this(""); }
  public BLabel(String text) { this.text = text; }

  public String getText() { return text; }
  public void setText(String t) { text = t; }

  protected String printText() { return text; }

  public static final Type TYPE = Sys.loadType(BLabel.class);
  public Type getType() { return TYPE; }

  private String text;
}
