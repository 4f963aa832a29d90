// Stand-in for the Sedona Framework's sedona.util.TextUtil: hex text helpers, splitting.
package sedona.util;

public final class TextUtil
{
  /** The byte (0..255) as two lower-case hex digits */
  public static String byteToHexString(int b)
  {
    return "" + HEX.charAt((b >> 4) & 0xf) + HEX.charAt(b & 0xf);
  }

  /** The value of a hex digit */
  public static int hexCharToInt(char c)
  {
    int v = Character.digit(c, 16);
    if (v < 0) throw new IllegalArgumentException("not a hex digit: " + c);
    return v;
  }

  /** The parts of s between the separators */
  public static String[] split(String s, char sep) { return s.split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1); }

  /** The int as 8 lower-case hex digits */
  public static String intToHexString(int i) { return String.format("%08x", i); }

  private static final String HEX = "0123456789abcdef";
}
