// Stand-in for the Sedona Framework's sedona.Double: a double value.
package sedona;

import java.io.IOException;

public final class Double extends Value
{
  public static Double make(double val) { return new Double(val); }
  private Double(double val) { this.val = val; }

  public int typeId() { return Constants.doubleId; }
  public boolean isNull() { return java.lang.Double.isNaN(val); }
  public String encodeString() { return String.valueOf(val); }
  public Value decodeString(String s) { return make(java.lang.Double.parseDouble(s.trim())); }
  public void encodeBinary(Buf out) { out.f8(val); }
  public Value decodeBinary(Buf in) throws IOException { return make(in.f8()); }
  public boolean equals(Object o) { return o instanceof Double && ((Double)o).val == val; }
  public int hashCode() { return (int)val; }

  public final double val;
}
