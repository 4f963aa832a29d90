// Stand-in for the Sedona Framework's sedona.Short: a short value.
package sedona;

import java.io.IOException;

public final class Short extends Value
{
  public static Short make(int val) { return new Short(val); }
  private Short(int val) { this.val = val; }

  public int typeId() { return Constants.shortId; }
  public String encodeString() { return String.valueOf(val); }
  public Value decodeString(String s) { return make(Integer.parseInt(s.trim())); }
  public void encodeBinary(Buf out) { out.u2(val); }
  public Value decodeBinary(Buf in) throws IOException { return make(in.u2()); }
  public boolean equals(Object o) { return o instanceof Short && ((Short)o).val == val; }
  public int hashCode() { return (int)val; }

  public final int val;
}
