// Stand-in for Niagara's javax.baja.ui.BProgressBar: the progress of some work, with a text;
// indeterminate when its end is not known.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BProgressBar extends BWidget
{
  public void setIndeterminate(boolean v) { indeterminate = v; }
  public boolean isIndeterminate() { return indeterminate; }
  public void setText(String t) { text = t; }
  public String getText() { return text; }

  protected String printText() { return text; }

  public static final Type TYPE = Sys.loadType(BProgressBar.class);
  public Type getType() { return TYPE; }

  private volatile boolean indeterminate;
  private volatile String text = "";
}
