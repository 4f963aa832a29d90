// Stand-in for Niagara's javax.baja.io.ValueDocEncoder: a value as an XML document (a bog), plain or
// zipped. Under the root <bajaObjectGraph>, each value is a <p> element with its slot name (n), its type
// spec (t, module:Name), its slot flags when set (f) and, for a simple, its encoded string (v); a
// complex holds its properties as child elements. ValueDocDecoder reads it back.
package javax.baja.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.xml.XElem;

public class ValueDocEncoder
{
  public static String marshal(BValue v)
    throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new ValueDocEncoder(out).encodeDocument(v);
    return out.toString(StandardCharsets.UTF_8);
  }

  public ValueDocEncoder(File file)
    throws IOException
  {
    this(new FileOutputStream(file));
  }

  public ValueDocEncoder(OutputStream out) { this.out = out; }

  /** Write the document as the one entry of a zip file */
  public void setZipped(boolean zipped) { this.zipped = zipped; }

  public void encodeDocument(BValue v)
    throws IOException
  {
    XElem root = new XElem("bajaObjectGraph").addAttr("version", "1.0");
    root.addContent(encode(v, null, null));
    if (!zipped)
    {
      root.write(out);
      return;
    }
    ZipOutputStream zip = new ZipOutputStream(out);
    zip.putNextEntry(new ZipEntry("file.xml"));
    root.write(zip);
    zip.finish();
  }

  public void close()
    throws IOException
  {
    out.close();
  }

  private static XElem encode(BValue v, BComplex parent, Property p)
  {
    XElem x = new XElem("p");
    if (p != null) x.addAttr("n", p.getName());
    x.addAttr("t", v.getType().toString());
    if (p != null && parent.getFlags(p) != 0) x.addAttr("f", String.valueOf(parent.getFlags(p)));
    if (v instanceof BSimple) return x.addAttr("v", ((BSimple)v).encodeToString());
    BComplex c = (BComplex)v;
    for (Property kid : c.getPropertiesArray()) x.addContent(encode(c.get(kid), c, kid));
    return x;
  }

  private final OutputStream out;
  private boolean zipped;
}
