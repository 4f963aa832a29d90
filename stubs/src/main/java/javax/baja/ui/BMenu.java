// Stand-in for Niagara's javax.baja.ui.BMenu: a menu, whose items and separators are its children.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMenu extends BWidget
{
  /** Add an item that runs the command (a null name picks a free one) */
  public BMenuItem add(String name, Command cmd)
  {
    BMenuItem item = new BMenuItem(cmd);
    add(name, item);
    return item;
  }

  public static final Type TYPE = Sys.loadType(BMenu.class);
  public Type getType() { return TYPE; }
}
