// Stand-in for Niagara's javax.baja.sys.BDouble.
package javax.baja.sys;

public final class BDouble extends BNumber implements javax.baja.data.BIDataValue
{
  public static BDouble make(double v) { return new BDouble(v); }
  /**
   * Double.parseDouble accepts "NaN" and "Infinity" but not the "nan", "+inf" and "-inf" forms
   * that Niagara's BDouble writes and parses.
   */
  public static BDouble make(String s) { return make(Double.parseDouble(s)); }
  private BDouble(double v) { this.v = v; }

  public double getDouble() { return v; }
  public String toString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) { return make(s); }

  public static final BDouble DEFAULT = new BDouble(0d);
  public static final Type TYPE = Sys.loadType(BDouble.class);
  public Type getType() { return TYPE; }

  private final double v;
}
