// Stand-in for the Sedona Framework's sedona.web.WebUtil: the one-byte codes of request methods in CHoPAN.
package sedona.web;

public final class WebUtil
{
  static final String[] METHODS = { "GET", "PUT", "POST", "DELETE", "HEAD", "OPTIONS", "TRACE" };

  /** The code of the method (1 = GET, 2 = PUT, 3 = POST, ...) */
  public static int compressMethod(String method)
  {
    for (int i = 0; i < METHODS.length; ++i) if (METHODS[i].equals(method)) return i + 1;
    throw new IllegalArgumentException("unknown method " + method);
  }

  /** The method of the code, interned (the same String object as the literal); null if unknown */
  static String decompressMethod(int code)
  {
    return code >= 1 && code <= METHODS.length ? METHODS[code - 1] : null;
  }
}
