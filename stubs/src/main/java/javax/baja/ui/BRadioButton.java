// Stand-in for Niagara's javax.baja.ui.BRadioButton: a button selected or not; with a toggle
// command, it shows and sets that command's state.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRadioButton extends BAbstractButton
{
  public BRadioButton() { super(""); }
  public BRadioButton(Command command) { super(command); }

  public boolean getSelected()
  {
    return getCommand() instanceof ToggleCommand ? ((ToggleCommand)getCommand()).isSelected() : selected;
  }

  public void setSelected(boolean v)
  {
    if (getCommand() instanceof ToggleCommand) ((ToggleCommand)getCommand()).setSelected(v);
    else selected = v;
  }

  protected String printText() { return (getSelected() ? "(*) " : "( ) ") + getText(); }

  public static final Type TYPE = Sys.loadType(BRadioButton.class);
  public Type getType() { return TYPE; }

  private boolean selected;
}
