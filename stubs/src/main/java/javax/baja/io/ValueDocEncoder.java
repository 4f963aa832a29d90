// Stand-in for Niagara's javax.baja.io.ValueDocEncoder: a value to an XML document. Each value is a
// <v> element with its class (c), slot name (n), slot flags of a dynamic slot (f, d="1") and, for a
// simple, its string encoding (s); a complex holds its properties as child elements.
package javax.baja.io;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public final class ValueDocEncoder
{
  public static String marshal(BValue v)
  {
    StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    encode(s, v, null, null, "");
    return s.toString();
  }

  private static void encode(StringBuilder s, BValue v, BComplex parent, Property p, String indent)
  {
    s.append(indent).append("<v c=\"").append(esc(v.getClass().getName())).append('"');
    if (p != null)
    {
      s.append(" n=\"").append(esc(p.getName())).append('"');
      if (p.isDynamic()) s.append(" d=\"1\"");
      s.append(" f=\"").append(parent.getFlags(p)).append('"');
    }
    if (v instanceof BSimple)
    {
      s.append(" s=\"").append(esc(((BSimple)v).encodeToString())).append("\"/>\n");
      return;
    }
    s.append(">\n");
    BComplex c = (BComplex)v;
    for (Property kid : c.getPropertiesArray()) encode(s, c.get(kid), c, kid, indent + "  ");
    s.append(indent).append("</v>\n");
  }

  private static String esc(String x)
  {
    StringBuilder s = new StringBuilder();
    for (char ch : x.toCharArray())
    {
      if (ch == '<') s.append("&lt;");
      else if (ch == '>') s.append("&gt;");
      else if (ch == '&') s.append("&amp;");
      else if (ch == '"') s.append("&quot;");
      else if (ch < 0x20) s.append("&#").append((int)ch).append(';');
      else s.append(ch);
    }
    return s.toString();
  }

  private ValueDocEncoder() { }
}
