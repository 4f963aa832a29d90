// Stand-in for the Sedona Framework's sedona.web.WebRes: a CHoPAN response. Binary form:
// [magic u2 0x4836] [code u2] [reason str] then headers and body (see WebMsg). code is -1 until a response is read.
package sedona.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class WebRes extends WebMsg
{
  public void writeBinary(OutputStream out) throws IOException
  {
    out.write(MAGIC >> 8);
    out.write(MAGIC);
    out.write(code >> 8);
    out.write(code);
    str(out, reason == null ? "" : reason);
    writeHeadersAndBody(out);
  }

  public void readBinary(InputStream in) throws IOException
  {
    magic(in, MAGIC);
    code = (u1(in) << 8) | u1(in);
    reason = str(in);
    readHeadersAndBody(in);
  }

  public void writeText(PrintStream out)
  {
    out.println("CHoPAN/" + version + " " + code + " " + reason);
    writeHeadersText(out);
  }

  static final int MAGIC = 0x4836;

  public String version = "1.0";
  public int code = -1;
  public String reason = "";
}
