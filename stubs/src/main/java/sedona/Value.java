// Stand-in for the Sedona Framework's sedona.Value: a slot value, with its text and binary (Sox) forms.
package sedona;

import java.io.IOException;

public abstract class Value
{
  /** The predefined type id (Constants; 101 for Str) */
  public abstract int typeId();

  public boolean isNull() { return false; }

  public abstract String encodeString();

  /** A new value of this value's type, parsed from encodeString()'s form */
  public abstract Value decodeString(String s);

  /** Write in the Sox layout (no type byte) */
  public abstract void encodeBinary(Buf out);

  /** Read in the Sox layout (no type byte) a new value of this value's type */
  public abstract Value decodeBinary(Buf in) throws IOException;

  public String toString() { return encodeString(); }

  /** The default value of a predefined type, or null for void and unknown ids */
  public static Value defaultForType(int id)
  {
    switch (id)
    {
      case Constants.boolId:   return Bool.make(false);
      case Constants.byteId:   return Byte.make(0);
      case Constants.shortId:  return Short.make(0);
      case Constants.intId:    return Int.make(0);
      case Constants.longId:   return Long.make(0);
      case Constants.floatId:  return Float.make(0f);
      case Constants.doubleId: return Double.make(0d);
      case Constants.bufId:    return new Buf();
      case Str.ID:             return Str.make("");
      default: return null;
    }
  }
}
