// Stand-in for Niagara's javax.baja.ui.BSeparator: a separating line in a menu or tool bar.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSeparator extends BWidget
{
  public static final Type TYPE = Sys.loadType(BSeparator.class);
  public Type getType() { return TYPE; }
}
