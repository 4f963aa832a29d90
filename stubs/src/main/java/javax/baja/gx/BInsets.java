// Stand-in for Niagara's javax.baja.gx.BInsets: margins top, right, bottom, left.
package javax.baja.gx;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BInsets extends BSimple
{
  public static BInsets make(double all) { return make(all, all, all, all); }
  public static BInsets make(double top, double right, double bottom, double left) { return new BInsets(top, right, bottom, left); }
  private BInsets(double t, double r, double b, double l) { top = t; right = r; bottom = b; left = l; }

  public boolean equals(Object o) { return o instanceof BInsets && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return top + "," + right + "," + bottom + "," + left; }

  public final double top, right, bottom, left;

  public static final BInsets NULL = make(0);
  public static final BInsets DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BInsets.class);
  public Type getType() { return TYPE; }
}
