// Stand-in for the Sedona Framework's sedona.web.WebReq: a CHoPAN request. Binary form:
// [magic u2 0x6836] [method code u1 (WebUtil)] [uri str] then headers and body (see WebMsg).
package sedona.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class WebReq extends WebMsg
{
  public void writeBinary(OutputStream out) throws IOException
  {
    out.write(MAGIC >> 8);
    out.write(MAGIC);
    out.write(WebUtil.compressMethod(method));
    str(out, uri);
    writeHeadersAndBody(out);
  }

  /** Read a request; method is one of the interned literals ("GET", "PUT", ...) */
  public void readBinary(InputStream in) throws IOException
  {
    magic(in, MAGIC);
    int code = u1(in);
    method = WebUtil.decompressMethod(code);
    if (method == null) throw new IOException("unknown method code " + code);
    uri = str(in);
    readHeadersAndBody(in);
  }

  public void writeText(PrintStream out)
  {
    out.println(method + " " + uri);
    writeHeadersText(out);
  }

  static final int MAGIC = 0x6836;

  public String method = "GET";
  public String uri = "";
}
