// Stand-in for Niagara's javax.baja.sys.BBoolean.
package javax.baja.sys;

public final class BBoolean extends BSimple implements BIBoolean, javax.baja.data.BIDataValue
{
  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }
  public static BBoolean make(String s) { return make(Boolean.parseBoolean(s)); }
  private BBoolean(boolean b) { this.b = b; }

  public boolean getBoolean() { return b; }
  public String toString() { return String.valueOf(b); }
  public BObject decodeFromString(String s) { return make(s); }

  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;
  public static final Type TYPE = Sys.loadType(BBoolean.class);
  public Type getType() { return TYPE; }

  private final boolean b;
}
