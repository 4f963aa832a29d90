// Stand-in for the Sedona Framework's sedona.xml.XElem: an XML element with attributes, child elements and text.
package sedona.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class XElem
{
  public XElem(String name) { this.name = name; }

  public String name() { return name; }

  /** The attribute's value, or null */
  public String get(String attr) { return attrs.get(attr); }

  public String get(String attr, String def)
  {
    String v = attrs.get(attr);
    return v == null ? def : v;
  }

  public XElem addAttr(String attr, String val) { attrs.put(attr, val); return this; }

  public XElem[] elems() { return kids.toArray(new XElem[0]); }

  /** The child elements of that name */
  public XElem[] elems(String name)
  {
    ArrayList<XElem> r = new ArrayList<>();
    for (XElem k : kids) if (k.name.equals(name)) r.add(k);
    return r.toArray(new XElem[0]);
  }

  /** The first child element of that name, or null */
  public XElem elem(String name)
  {
    for (XElem k : kids) if (k.name.equals(name)) return k;
    return null;
  }

  public XElem addElem(XElem kid) { kids.add(kid); return this; }

  public String text() { return text.toString(); }
  public XElem addText(String s) { text.append(s); return this; }

  public void write(XWriter out) { write(out, 0); }

  void write(XWriter out, int indent)
  {
    out.indent(indent).w('<').w(name);
    for (Map.Entry<String, String> a : attrs.entrySet()) out.attr(a.getKey(), a.getValue());
    if (kids.isEmpty() && text.length() == 0) { out.w("/>\n"); return; }
    out.w('>');
    if (text.length() > 0) out.safe(text.toString());
    if (!kids.isEmpty())
    {
      out.w('\n');
      for (XElem k : kids) k.write(out, indent + 1);
      out.indent(indent);
    }
    out.w("</").w(name).w(">\n");
  }

  public String toString() { return "<" + name + " " + attrs + ">"; }

  private final String name;
  private final LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
  private final ArrayList<XElem> kids = new ArrayList<>();
  private final StringBuilder text = new StringBuilder();
}
