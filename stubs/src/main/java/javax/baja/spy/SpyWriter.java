// Stand-in for Niagara's javax.baja.spy.SpyWriter: writes spy pages (HTML tables of diagnostics).
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;

public class SpyWriter extends PrintWriter
{
  public SpyWriter(Writer out) { super(out); }

  /** Write raw text */
  public SpyWriter w(Object s) { print(s); return this; }

  /** A table header cell */
  public SpyWriter th(Object s) { return w("<th>").w(safe(s)).w("</th>"); }

  public void startTable(boolean border) { w(border ? "<table border='1'>\n" : "<table>\n"); }
  public void endTable() { w("</table>\n"); }

  /** A title row spanning the columns */
  public void trTitle(Object title, int span) { w("<tr><th colspan='" + span + "'>").w(safe(title)).w("</th></tr>\n"); }

  /** A row of cells */
  public void tr(Object... cells)
  {
    w("<tr>");
    for (Object c : cells) w("<td>").w(safe(c)).w("</td>");
    w("</tr>\n");
  }

  public void startProps() { startTable(true); }
  public void startProps(String title) { startTable(true); trTitle(title, 2); }
  public void endProps() { endTable(); }

  /** A name/value row */
  public void prop(Object name, Object value) { tr(name, value); }
  public void prop(Object name, boolean value) { tr(name, value); }
  public void prop(Object name, int value) { tr(name, value); }
  public void prop(Object name, long value) { tr(name, value); }
  public void prop(Object name, double value) { tr(name, value); }

  private static String safe(Object o)
  {
    return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
