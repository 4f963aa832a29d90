// Stand-in for Niagara's javax.baja.sys.BRelTime: a duration in milliseconds.
package javax.baja.sys;

public final class BRelTime extends BSimple
{
  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime makeSeconds(int s) { return make(s * 1000L); }
  public static BRelTime makeMinutes(int m) { return make(m * 60000L); }
  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  public int getSeconds() { return (int)(millis / 1000); }
  public String toString() { return millis + "ms"; }
  public String encodeToString() { return String.valueOf(millis); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s)); }
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }

  public static final BRelTime DEFAULT = new BRelTime(0);
  public static final Type TYPE = Sys.loadType(BRelTime.class);
  public Type getType() { return TYPE; }

  private final long millis;
}
