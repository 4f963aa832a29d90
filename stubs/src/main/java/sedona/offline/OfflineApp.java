// Stand-in for the Sedona Framework's sedona.offline.OfflineApp: an app read from a file. The XML form
// (.sax):
//   <sedonaApp>
//     <schema> <kit name='sys'/> <kit name='control' checksum='0123abcd'/> </schema>
//     <app> <prop name='appName' val='x'/>
//       <comp name='service' id='1' type='sys::Folder'> <prop .../> <comp ...>...</comp> </comp>
//     </app>
//   </sedonaApp>
// The app component has id 0; comps without id get the next free one; a kit without checksum takes the
// first installed part of that kit.
package sedona.offline;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import sedona.KitPart;
import sedona.Schema;
import sedona.Slot;
import sedona.Type;
import sedona.Value;
import sedona.manifest.ManifestDb;
import sedona.xml.XElem;
import sedona.xml.XParser;

public final class OfflineApp
{
  public static OfflineApp decodeAppXml(String filename, InputStream in) throws Exception
  {
    XElem root = XParser.make(filename, in).parse();
    in.close();
    XElem xschema = root.elem("schema");
    XElem xapp = root.elem("app");
    if (xschema == null || xapp == null) throw new IOException(filename + ": expected <schema> and <app>");

    XElem[] xkits = xschema.elems("kit");
    KitPart[] parts = new KitPart[xkits.length];
    for (int i = 0; i < xkits.length; ++i)
    {
      String name = xkits[i].get("name");
      String checksum = xkits[i].get("checksum");
      if (checksum != null) parts[i] = KitPart.parse(name + "-" + checksum);
      else
      {
        KitPart[] installed = ManifestDb.listInstalledParts(name);
        parts[i] = installed.length > 0 ? installed[0] : new KitPart(name, 0, null);
      }
    }
    OfflineApp app = new OfflineApp(Schema.load(parts));
    app.decode(xapp, "sys::App", 0, "app");
    return app;
  }

  /** Binary apps (.sab) are not read by this stand-in */
  public static OfflineApp decodeAppBinary(InputStream in) throws Exception
  {
    in.close();
    throw new IOException("binary apps (.sab) are not read by this stand-in; use the .sax form");
  }

  private OfflineApp(Schema schema) { this.schema = schema; }

  /** The component with that id, or null */
  public OfflineComponent lookup(int id) { return comps.get(id); }

  private OfflineComponent decode(XElem x, String typeName, int id, String name) throws Exception
  {
    Type type = schema.type(typeName);
    if (type == null || type.slots == null) throw new IOException("unknown type " + typeName);
    if (comps.containsKey(id)) throw new IOException("duplicate component id " + id);
    OfflineComponent c = new OfflineComponent(type, id, name);
    comps.put(id, c);
    for (XElem p : x.elems("prop"))
    {
      Slot s = type.slot(p.get("name"));
      if (s == null || s.isAction()) throw new IOException("unknown property " + typeName + "." + p.get("name"));
      Value def = c.get(s);
      c.set(s, def.decodeString(p.get("val", "")));
    }
    for (XElem k : x.elems("comp"))
    {
      String kid = k.get("id");
      int kidId = kid != null ? Integer.parseInt(kid) : nextId();
      c.kids.add(decode(k, k.get("type"), kidId, k.get("name")));
    }
    return c;
  }

  private int nextId()
  {
    int id = 1;
    while (comps.containsKey(id)) id++;
    return id;
  }

  public final Schema schema;
  private final HashMap<Integer, OfflineComponent> comps = new HashMap<>();
}
