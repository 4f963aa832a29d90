// Stand-in for Niagara's javax.baja.xml.XElem: an XML element with its attributes in order and its
// child elements, written back as an XML document.
package javax.baja.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class XElem
{
  public XElem(String name) { this.name = name; }

  public String name() { return name; }

  public String get(String attr)
  {
    String v = attrs.get(attr);
    if (v == null) throw new IllegalStateException("missing attribute " + attr + " in <" + name + ">");
    return v;
  }

  public String get(String attr, String def) { return attrs.getOrDefault(attr, def); }

  public XElem addAttr(String attr, String val) { attrs.put(attr, val); return this; }
  public void setAttr(String attr, String val) { attrs.put(attr, val); }
  public void removeAttr(String attr) { attrs.remove(attr); }

  public XElem[] elems() { return kids.toArray(new XElem[0]); }

  public XElem[] elems(String name)
  {
    ArrayList<XElem> r = new ArrayList<>();
    for (XElem k : kids) if (k.name.equals(name)) r.add(k);
    return r.toArray(new XElem[0]);
  }

  public XElem addContent(XElem kid) { kids.add(kid); return this; }

  /** Write as a UTF-8 XML document to the file */
  public void write(File file)
    throws Exception
  {
    try (OutputStream out = new FileOutputStream(file)) { write(out); }
  }

  public void write(OutputStream out)
  {
    PrintStream p = new PrintStream(out, false, StandardCharsets.UTF_8);
    p.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    write(p, "");
    p.flush();
  }

  private void write(PrintStream p, String indent)
  {
    p.print(indent + "<" + name);
    for (String a : attrs.keySet()) p.print(" " + a + "=\"" + safe(attrs.get(a)) + "\"");
    if (kids.isEmpty()) { p.print("/>\n"); return; }
    p.print(">\n");
    for (XElem k : kids) k.write(p, indent + "  ");
    p.print(indent + "</" + name + ">\n");
  }

  private static String safe(String x)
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

  public String toString() { return "<" + name + " " + attrs + ">"; }

  private final String name;
  private final LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
  private final ArrayList<XElem> kids = new ArrayList<>();
}
