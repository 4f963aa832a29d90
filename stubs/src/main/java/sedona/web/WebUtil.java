// Stand-in for the Sedona Framework's sedona.web.WebUtil: the one-byte codes of request methods and
// status codes in CHoPAN.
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

  /** The HTTP status of a CHoPAN status code: its class in the top 3 bits, its detail below (64 = 200) */
  public static int decompressStatusCode(int code) { return (code >> 5) * 100 + (code & 0x1f); }

  /** The reason phrase of an HTTP status, "-" if unknown */
  public static String httpCodeToReason(int code)
  {
    switch (code)
    {
      case 200: return "OK";
      case 400: return "Bad Request";
      case 401: return "Unauthorized";
      case 404: return "Not Found";
      case 500: return "Internal Server Error";
      case 501: return "Not Implemented";
      default: return "-";
    }
  }

  /** The method of the code, interned (the same String object as the literal); null if unknown */
  static String decompressMethod(int code)
  {
    return code >= 1 && code <= METHODS.length ? METHODS[code - 1] : null;
  }
}
