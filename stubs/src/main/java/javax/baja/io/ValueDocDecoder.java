// Stand-in for Niagara's javax.baja.io.ValueDocDecoder: reads the document that ValueDocEncoder
// writes, plain or zipped: parse() gives its XML, decodeDocument() its value. An "m" attribute
// (prefix=module, space separated) declares the module prefixes that the "t" attributes after it use;
// a <p> without a type takes the type of the property it sets, and a complex one fills that
// property's value in place.
package javax.baja.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.xml.XElem;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ValueDocDecoder
{
  public static BValue unmarshal(String doc)
    throws Exception
  {
    return new ValueDocDecoder(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8))).decodeDocument();
  }

  public ValueDocDecoder(File file)
    throws IOException
  {
    this(new FileInputStream(file));
  }

  public ValueDocDecoder(InputStream in) { this.in = new BufferedInputStream(in); }

  /** The document's XML, read once */
  public BogElement parse()
    throws Exception
  {
    if (root != null) return root;
    try
    {
      in.mark(2);
      boolean zipped = in.read() == 'P' && in.read() == 'K';
      in.reset();
      InputStream xml = in;
      if (zipped)
      {
        ZipInputStream zip = new ZipInputStream(in);
        zip.getNextEntry();
        xml = zip;
      }
      root = new BogElement(toXElem(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement()));
      return root;
    }
    finally { in.close(); }
  }

  /** The document's first value */
  public BValue decodeDocument()
    throws Exception
  {
    XElem[] values = parse().getXmlElement().elems("p");
    if (values.length == 0) throw new IOException("no value in the document");
    return decode(values[0], null);
  }

  private BValue decode(XElem x, BValue into)
    throws Exception
  {
    String m = x.get("m", null);
    if (m != null)
      for (String decl : m.trim().split("\\s+"))
        prefixes.put(decl.substring(0, decl.indexOf('=')), decl.substring(decl.indexOf('=') + 1));
    String t = x.get("t", null);
    BObject proto = t == null ? into : Sys.getType(spec(t)).getInstance();
    if (proto == null) throw new IOException("no type for " + x);
    if (proto instanceof BSimple) return (BValue)((BSimple)proto).decodeFromString(x.get("v"));
    BComplex c = (BComplex)proto;
    for (XElem k : x.elems("p"))
    {
      Property p = c.getProperty(k.get("n"));
      BValue v = decode(k, p == null ? null : c.get(p));
      int flags = Integer.parseInt(k.get("f", "0"));
      if (p == null) p = ((BComponent)c).add(k.get("n"), v, flags);
      else if (v != c.get(p)) c.set(p, v);
      if (k.get("f", null) != null) c.setFlags(p, flags);
    }
    return c;
  }

  private String spec(String t)
  {
    int colon = t.indexOf(':');
    return prefixes.getOrDefault(t.substring(0, colon), t.substring(0, colon)) + t.substring(colon);
  }

  private static XElem toXElem(Element e)
  {
    XElem x = new XElem(e.getTagName());
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) x.addAttr(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element) x.addContent(toXElem((Element)n));
    return x;
  }

  /** The document's root element */
  public static class BogElement
  {
    BogElement(XElem xml) { this.xml = xml; }

    public XElem getXmlElement() { return xml; }

    private final XElem xml;
  }

  private final InputStream in;
  private final HashMap<String, String> prefixes = new HashMap<>();
  private BogElement root;
}
