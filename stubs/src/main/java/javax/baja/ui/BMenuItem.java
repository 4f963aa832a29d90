// Stand-in for Niagara's javax.baja.ui.BMenuItem: a menu entry that runs a command.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMenuItem extends BWidget
{
  public BMenuItem() { this(null); }
  public BMenuItem(Command command) { this.command = command; }

  public Command getCommand() { return command; }

  protected String printText()
  {
    return command == null ? null : command.getLabel() + (command.isEnabled() ? "" : " (disabled)");
  }

  public static final Type TYPE = Sys.loadType(BMenuItem.class);
  public Type getType() { return TYPE; }

  private final Command command;
}
