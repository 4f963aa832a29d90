// Stand-in for Niagara's javax.baja.sys.BLong.
package javax.baja.sys;

public final class BLong extends BNumber implements javax.baja.data.BIDataValue
{
  public static BLong make(long v) { return new BLong(v); }
  public static BLong make(String s) { return make(Long.parseLong(s)); }
  private BLong(long v) { this.v = v; }

  public long getLong() { return v; }
  public double getDouble() { return v; }
  public String toString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) { return make(s); }

  public static final BLong DEFAULT = new BLong(0L);
  public static final Type TYPE = Sys.loadType(BLong.class);
  public Type getType() { return TYPE; }

  private final long v;
}
