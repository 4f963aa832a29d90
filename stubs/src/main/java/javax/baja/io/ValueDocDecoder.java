// Stand-in for Niagara's javax.baja.io.ValueDocDecoder: a value from the XML document that
// ValueDocEncoder writes. Simples are decoded with their decodeFromString(String).
package javax.baja.io;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ValueDocDecoder
{
  public static BValue unmarshal(String doc)
    throws Exception
  {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    return decode(root);
  }

  private static BValue decode(Element e)
    throws Exception
  {
    BObject proto = Sys.loadType(Sys.loadClass(e.getAttribute("c"))).getInstance();
    if (e.hasAttribute("s"))
      return (BValue)proto.getClass().getMethod("decodeFromString", String.class).invoke(proto, e.getAttribute("s"));
    BComplex c = (BComplex)proto;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element)) continue;
      Element k = (Element)n;
      String name = k.getAttribute("n");
      int flags = Integer.parseInt(k.getAttribute("f"));
      BValue v = decode(k);
      Property p = c.getProperty(name);
      if (k.hasAttribute("d") || p == null) p = ((BComponent)c).add(name, v, flags);
      else c.set(p, v);
      c.setFlags(p, flags);
    }
    return c;
  }

  private ValueDocDecoder() { }
}
