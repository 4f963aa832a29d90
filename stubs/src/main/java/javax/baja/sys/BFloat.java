// Stand-in for Niagara's javax.baja.sys.BFloat.
package javax.baja.sys;

public final class BFloat extends BNumber implements javax.baja.data.BIDataValue
{
  public static BFloat make(float v) { return new BFloat(v); }
  /**
   * Float.parseFloat rejects the "nan", "+inf" and "-inf" forms that Niagara's BFloat writes and
   * parses.
   */
  public static BFloat make(String s) { return make(Float.parseFloat(s)); }
  private BFloat(float v) { this.v = v; }

  public float getFloat() { return v; }
  public double getDouble() { return v; }
  public String toString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) { return make(s); }

  public static final BFloat DEFAULT = new BFloat(0f);
  public static final Type TYPE = Sys.loadType(BFloat.class);
  public Type getType() { return TYPE; }

  private final float v;
}
