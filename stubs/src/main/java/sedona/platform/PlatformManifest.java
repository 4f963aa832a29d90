// Stand-in for the Sedona Framework's sedona.platform.PlatformManifest: the description of a platform,
// kept as its XML: <platformManifest id='...'> <natives> <nativeKit depend='sys 1.0'/> </natives> </platformManifest>
package sedona.platform;

import sedona.Depend;
import sedona.xml.XElem;
import sedona.xml.XWriter;

public class PlatformManifest
{
  public static PlatformManifest decodeXml(XElem xml)
  {
    if (!xml.name().equals("platformManifest")) throw new IllegalArgumentException("not a platformManifest: " + xml.name());
    return new PlatformManifest(xml);
  }

  private PlatformManifest(XElem xml)
  {
    this.xml = xml;
    this.id = xml.get("id");
    XElem natives = xml.elem("natives");
    XElem[] kits = natives == null ? new XElem[0] : natives.elems("nativeKit");
    this.nativeKits = new Depend[kits.length];
    for (int i = 0; i < kits.length; i++) nativeKits[i] = Depend.parse(kits[i].get("depend"));
  }

  public void encodeXml(XWriter out)
  {
    out.w("<?xml version='1.0' encoding='UTF-8'?>\n");
    xml.write(out);
    out.flush();
  }

  public String toString() { return "PlatformManifest " + id; }

  /** The platform id */
  public final String id;
  /** The kits whose natives the platform has */
  public final Depend[] nativeKits;
  private final XElem xml;
}
