// Stand-in for the Sedona Framework's sedona.Int: a int value.
package sedona;

import java.io.IOException;

public final class Int extends Value
{
  public static Int make(int val) { return new Int(val); }
  private Int(int val) { this.val = val; }

  public int typeId() { return Constants.intId; }
  public String encodeString() { return String.valueOf(val); }
  public Value decodeString(String s) { return make(Integer.parseInt(s.trim())); }
  public void encodeBinary(Buf out) { out.i4(val); }
  public Value decodeBinary(Buf in) throws IOException { return make(in.i4()); }
  public boolean equals(Object o) { return o instanceof Int && ((Int)o).val == val; }
  public int hashCode() { return (int)val; }

  public final int val;
}
