// Stand-in for Niagara's javax.baja.util.ByteArrayUtil: byte array helpers.
package javax.baja.util;

public final class ByteArrayUtil
{
  /** Two lower-case hex digits per byte; "null" for null */
  public static String toHexString(byte[] b)
  {
    if (b == null) return "null";
    StringBuilder s = new StringBuilder(b.length * 2);
    for (byte x : b) s.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
    return s.toString();
  }

  private ByteArrayUtil() { }
}
