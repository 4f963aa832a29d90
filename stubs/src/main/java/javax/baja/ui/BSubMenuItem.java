// Stand-in for Niagara's javax.baja.ui.BSubMenuItem: a menu entry that opens a sub menu.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSubMenuItem extends BWidget
{
  public BSubMenuItem() { this("", new BMenu()); }
  public BSubMenuItem(String text, BMenu menu)
  {
    this.text = text;
    add("menu", menu);
  }

  public String getText() { return text; }
  public BMenu getMenu() { return (BMenu)get("menu"); }

  protected String printText() { return text; }

  public static final Type TYPE = Sys.loadType(BSubMenuItem.class);
  public Type getType() { return TYPE; }

  private final String text;
}
