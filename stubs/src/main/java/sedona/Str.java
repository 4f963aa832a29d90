// Stand-in for the Sedona Framework's sedona.Str: a text value; in Sox a u2 length, then the bytes and a 0.
package sedona;

import java.io.IOException;

public final class Str extends Value
{
  /** The type id this module uses for text values */
  public static final int ID = 101;

  public static Str make(String val) { return new Str(val); }
  private Str(String val) { this.val = val; }

  public int typeId() { return ID; }
  public String encodeString() { return val; }
  public Value decodeString(String s) { return make(s); }

  public void encodeBinary(Buf out)
  {
    out.u2(val.length() + 1);
    out.str(val);
  }

  public Value decodeBinary(Buf in) throws IOException
  {
    int len = in.u2();
    StringBuilder s = new StringBuilder();
    boolean end = false;
    for (int i = 0; i < len; ++i)
    {
      int c = in.u1();
      if (c == 0) end = true;
      if (!end) s.append((char)c);
    }
    return make(s.toString());
  }

  public boolean equals(Object o) { return o instanceof Str && ((Str)o).val.equals(val); }
  public int hashCode() { return val.hashCode(); }
  public String toString() { return val; }

  public final String val;
}
