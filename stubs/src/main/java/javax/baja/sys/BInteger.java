// Stand-in for Niagara's javax.baja.sys.BInteger.
package javax.baja.sys;

public final class BInteger extends BNumber implements javax.baja.data.BIDataValue
{
  public static BInteger make(int v) { return new BInteger(v); }
  public static BInteger make(String s) { return make(Integer.parseInt(s)); }
  private BInteger(int v) { this.v = v; }

  public int getInt() { return v; }
  public static int decode(String s) { return Integer.decode(s); }
  public double getDouble() { return v; }
  public String toString() { return String.valueOf(v); }
  /** In the radix of the context's "radix" facet, if it has one */
  public String toString(Context cx)
  {
    BObject radix = cx == null ? null : cx.getFacet("radix");
    return radix instanceof BInteger ? Integer.toString(v, ((BInteger)radix).getInt()) : toString();
  }
  public BObject decodeFromString(String s) { return make(s); }

  public static final BInteger DEFAULT = new BInteger(0);
  public static final Type TYPE = Sys.loadType(BInteger.class);
  public Type getType() { return TYPE; }

  private final int v;
}
