// Stand-in for the Sedona Framework's sedona.platform.PlatformManifest: the description of a platform,
// kept as its XML: <platformManifest id='...'> ... </platformManifest>
package sedona.platform;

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
  private final XElem xml;
}
