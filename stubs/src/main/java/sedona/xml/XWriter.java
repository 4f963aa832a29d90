// Stand-in for the Sedona Framework's sedona.xml.XWriter: writes XML text (UTF-8) to a stream.
package sedona.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class XWriter
{
  public XWriter(OutputStream out)
  {
    this.out = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
  }

  public XWriter w(Object s) { out.print(s); return this; }
  public XWriter w(char c) { out.print(c); return this; }

  public XWriter indent(int n)
  {
    for (int i = 0; i < n; ++i) out.print("  ");
    return this;
  }

  /** Write  name='value'  with the value escaped */
  public XWriter attr(String name, String val)
  {
    out.print(' '); out.print(name); out.print("='"); safe(val); out.print('\'');
    return this;
  }

  /** Write text with the XML special characters escaped */
  public XWriter safe(String s)
  {
    for (int i = 0; i < s.length(); ++i)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '<':  out.print("&lt;"); break;
        case '>':  out.print("&gt;"); break;
        case '&':  out.print("&amp;"); break;
        case '\'': out.print("&apos;"); break;
        case '"':  out.print("&quot;"); break;
        default:   out.print(c);
      }
    }
    return this;
  }

  public void flush() { out.flush(); }
  public void close() { out.close(); }

  private final PrintWriter out;
}
