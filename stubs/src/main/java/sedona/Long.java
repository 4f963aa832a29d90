// Stand-in for the Sedona Framework's sedona.Long: a long value.
package sedona;

import java.io.IOException;

public final class Long extends Value
{
  public static Long make(long val) { return new Long(val); }
  private Long(long val) { this.val = val; }

  public int typeId() { return Constants.longId; }
  public String encodeString() { return String.valueOf(val); }
  public Value decodeString(String s) { return make(java.lang.Long.parseLong(s.trim())); }
  public void encodeBinary(Buf out) { out.i8(val); }
  public Value decodeBinary(Buf in) throws IOException { return make(in.i8()); }
  public boolean equals(Object o) { return o instanceof Long && ((Long)o).val == val; }
  public int hashCode() { return (int)val; }

  public final long val;
}
