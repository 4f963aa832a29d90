// Stand-in for Niagara's javax.baja.ui.BButton: a push button.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BButton extends BAbstractButton
{
  public BButton() { this(""); }
  public BButton(String text) { super(text); }
  public BButton(Command command) { super(command); }
  /** A button of the command, showing its icon and/or its label */
  public BButton(Command command, boolean showIcon, boolean showLabel) { super(command); }

  public static final Type TYPE = Sys.loadType(BButton.class);
  public Type getType() { return TYPE; }
}
