// Stand-in for the Sedona Framework's sedona.manifest.KitManifest: the description of a kit's types and
// slots, kept as its XML:
//   <kitManifest name='control' checksum='0123abcd' version='1.2.28' hasNatives='false'>
//     <depend on='sys 1.2+'/>
//     <type id='0' name='Component' base='sys::Virtual'>
//       <slot name='meta' type='int' flags='c' default='1'> <facet name='min' type='int' val='0'/> </slot>
//       <slot name='save' type='void' flags='a'/>
//     </type>
//   </kitManifest>
// slot type: void bool byte short int long float double sys::Buf sys::Str (or a type's qname for an
// action argument); flags: a = action, c = config, s = asStr.
package sedona.manifest;

import sedona.Depend;
import sedona.KitPart;
import sedona.util.Version;
import sedona.xml.XElem;
import sedona.xml.XWriter;

public final class KitManifest
{
  public static KitManifest fromXml(XElem xml)
  {
    if (!xml.name().equals("kitManifest")) throw new IllegalArgumentException("not a kitManifest: " + xml.name());
    return new KitManifest(xml);
  }

  private KitManifest(XElem xml)
  {
    this.xml = xml;
    this.name = xml.get("name");
    this.checksum = (int)Long.parseLong(xml.get("checksum"), 16);
    this.version = new Version(xml.get("version", "0"));
    this.hasNatives = "true".equals(xml.get("hasNatives"));
    XElem[] d = xml.elems("depend");
    this.depends = new Depend[d.length];
    for (int i = 0; i < d.length; ++i) depends[i] = Depend.parse(d[i].get("on"));
  }

  public void encodeXml(XWriter out)
  {
    out.w("<?xml version='1.0' encoding='UTF-8'?>\n");
    xml.write(out);
    out.flush();
  }

  public KitPart part() { return new KitPart(name, checksum, version); }

  public String toString() { return part().key; }

  public final String name;
  public final int checksum;
  public final Version version;
  public final boolean hasNatives;
  public final Depend[] depends;
  /** The manifest's XML; the schema reads the types from it */
  public final XElem xml;
}
