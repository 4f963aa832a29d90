// Stand-in part of the Sedona Framework's sedona.web: what WebReq and WebRes share in CHoPAN's binary form:
// [magic u2: 0x6836 a request, 0x4836 a response], the first line's fields, then headers as
// {name str, value str} ending with an empty name, then [body length u2] [body].
package sedona.web;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

abstract class WebMsg
{
  /** The header's value, or null */
  public String get(String name) { return headers.get(name); }

  public String get(String name, String def)
  {
    String v = headers.get(name);
    return v == null ? def : v;
  }

  public void set(String name, String value) { headers.put(name, value); }

  void writeHeadersAndBody(OutputStream out) throws IOException
  {
    for (Map.Entry<String, String> h : headers.entrySet()) { str(out, h.getKey()); str(out, h.getValue()); }
    out.write(0);
    int len = body == null ? 0 : body.length;
    out.write(len >> 8);
    out.write(len);
    if (len > 0) out.write(body);
  }

  void readHeadersAndBody(InputStream in) throws IOException
  {
    headers.clear();
    for (String name = str(in); !name.isEmpty(); name = str(in)) headers.put(name, str(in));
    int len = (u1(in) << 8) | u1(in);
    body = len == 0 ? null : in.readNBytes(len);
    if (body != null && body.length != len) throw new EOFException();
  }

  void writeHeadersText(PrintStream out)
  {
    for (Map.Entry<String, String> h : headers.entrySet()) out.println(h.getKey() + ": " + h.getValue());
    out.println();
    if (body != null) out.println("[" + body.length + " bytes]");
  }

  static void str(OutputStream out, String s) throws IOException
  {
    out.write(s.getBytes(StandardCharsets.UTF_8));
    out.write(0);
  }

  static String str(InputStream in) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int c = u1(in); c != 0; c = u1(in)) b.write(c);
    return new String(b.toByteArray(), StandardCharsets.UTF_8);
  }

  static void magic(InputStream in, int magic) throws IOException
  {
    int m = (u1(in) << 8) | u1(in);
    if (m != magic) throw new IOException("not a CHoPAN message: magic 0x" + Integer.toHexString(m));
  }

  static int u1(InputStream in) throws IOException
  {
    int c = in.read();
    if (c < 0) throw new EOFException();
    return c;
  }

  public byte[] body;
  private final TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
}
