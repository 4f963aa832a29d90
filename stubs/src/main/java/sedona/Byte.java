// Stand-in for the Sedona Framework's sedona.Byte: a byte value.
package sedona;

import java.io.IOException;

public final class Byte extends Value
{
  public static Byte make(int val) { return new Byte(val); }
  private Byte(int val) { this.val = val; }

  public int typeId() { return Constants.byteId; }
  public String encodeString() { return String.valueOf(val); }
  public Value decodeString(String s) { return make(Integer.parseInt(s.trim())); }
  public void encodeBinary(Buf out) { out.u1(val); }
  public Value decodeBinary(Buf in) throws IOException { return make(in.u1()); }
  public boolean equals(Object o) { return o instanceof Byte && ((Byte)o).val == val; }
  public int hashCode() { return (int)val; }

  public final int val;
}
