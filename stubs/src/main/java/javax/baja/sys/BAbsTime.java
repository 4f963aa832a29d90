// Stand-in for Niagara's javax.baja.sys.BAbsTime: a point in time in milliseconds.
package javax.baja.sys;

public final class BAbsTime extends BSimple
{
  public static BAbsTime make(long millis) { return millis == 0 ? NULL : new BAbsTime(millis); }
  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }
  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  public boolean isNull() { return millis == 0; }
  /**
   * Prints a UTC ISO instant and has no time zone. Niagara's BAbsTime carries a time zone and
   * formats the time in that zone.
   */
  public String toString() { return isNull() ? "null" : java.time.Instant.ofEpochMilli(millis).toString(); }
  /**
   * Encodes the raw millisecond count. Niagara encodes ISO 8601 date-time text with a zone offset,
   * so the two encodings cannot be read by each other.
   */
  public String encodeToString() { return String.valueOf(millis); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s)); }
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }

  public static final BAbsTime NULL = new BAbsTime(0);
  public static final BAbsTime DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BAbsTime.class);
  public Type getType() { return TYPE; }

  private final long millis;
}
