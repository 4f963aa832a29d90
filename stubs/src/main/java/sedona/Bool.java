// Stand-in for the Sedona Framework's sedona.Bool: a bool value, which may be null.
package sedona;

import java.io.IOException;

public final class Bool extends Value
{
  public static Bool make(boolean b) { return b ? TRUE : FALSE; }

  private Bool(boolean val, boolean isNull) { this.val = val; this.isNull = isNull; }

  public int typeId() { return Constants.boolId; }
  public boolean isNull() { return isNull; }
  public String encodeString() { return isNull ? "null" : String.valueOf(val); }
  public Value decodeString(String s) { return s.equals("null") ? NULL : make(s.equals("true")); }
  public void encodeBinary(Buf out) { out.u1(isNull ? 2 : val ? 1 : 0); }

  public Value decodeBinary(Buf in) throws IOException
  {
    int b = in.u1();
    return b == 2 ? NULL : make(b != 0);
  }

  public static final Bool TRUE  = new Bool(true, false);
  public static final Bool FALSE = new Bool(false, false);
  public static final Bool NULL  = new Bool(false, true);

  public final boolean val;
  private final boolean isNull;
}
