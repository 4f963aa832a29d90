// Stand-in for Niagara's javax.baja.ui.BToolBar: a row of buttons, one for each command added.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BToolBar extends BWidget
{
  /** Add a button that runs the command */
  public BButton add(String name, Command command)
  {
    BButton b = new BButton(command);
    add(name, b);
    return b;
  }

  public static final Type TYPE = Sys.loadType(BToolBar.class);
  public Type getType() { return TYPE; }
}
