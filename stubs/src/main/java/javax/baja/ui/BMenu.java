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

  /** Open the menu where the event happened. Headless: it prints its items and is the menu last opened */
  public void open(javax.baja.ui.event.BMouseEvent e)
  {
    StringBuilder out = new StringBuilder();
    print(out, "");
    System.out.print(out);
    lastOpened = this;
  }

  public static BMenu lastOpened() { return lastOpened; }

  /** The command of the item of that label, as a click on it runs it */
  public Command getCommand(String label)
  {
    for (Object kid : getChildren(BMenuItem.class))
    {
      Command c = ((BMenuItem)kid).getCommand();
      if (c != null && c.getLabel().equals(label)) return c;
    }
    return null;
  }

  public static final Type TYPE = Sys.loadType(BMenu.class);
  public Type getType() { return TYPE; }

  private static volatile BMenu lastOpened;
}
