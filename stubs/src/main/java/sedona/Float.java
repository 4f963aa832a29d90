// Stand-in for the Sedona Framework's sedona.Float: a float value.
package sedona;

import java.io.IOException;

public final class Float extends Value
{
  public static Float make(float val) { return new Float(val); }
  private Float(float val) { this.val = val; }

  public int typeId() { return Constants.floatId; }
  public boolean isNull() { return java.lang.Float.isNaN(val); }
  public String encodeString() { return String.valueOf(val); }
  public Value decodeString(String s) { return make(java.lang.Float.parseFloat(s.trim())); }
  public void encodeBinary(Buf out) { out.f4(val); }
  public Value decodeBinary(Buf in) throws IOException { return make(in.f4()); }
  public boolean equals(Object o) { return o instanceof Float && ((Float)o).val == val; }
  public int hashCode() { return (int)val; }

  public final float val;
}
