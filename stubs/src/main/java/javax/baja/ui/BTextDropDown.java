// Stand-in for Niagara's javax.baja.ui.BTextDropDown: a text field with a drop-down list of values.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTextDropDown extends BDropDown
{
  public static final Type TYPE = Sys.loadType(BTextDropDown.class);
  public Type getType() { return TYPE; }
}
