// Stand-in for Niagara's javax.baja.ui.enums.BOrientation: horizontal or vertical.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrientation extends BFrozenEnum
{
  public static final BOrientation horizontal = new BOrientation(0);
  public static final BOrientation vertical = new BOrientation(1);
  public static final BOrientation DEFAULT = horizontal;

  private BOrientation(int ordinal) { super(ordinal); }

  public static final Type TYPE = Sys.loadType(BOrientation.class);
  public Type getType() { return TYPE; }
}
