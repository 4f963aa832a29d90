// Stand-in for the Sedona Framework's sedona.offline.OfflineApp: an app read from a file. The XML form
// (.sax):
//   <sedonaApp>
//     <schema> <kit name='sys'/> <kit name='control' checksum='0123abcd'/> </schema>
//     <app> <prop name='appName' val='x'/>
//       <comp name='service' id='1' type='sys::Folder'> <prop .../> <comp ...>...</comp> </comp>
//     </app>
//   </sedonaApp>
// The app component has id 0; comps without id get the next free one; a kit without checksum takes the
// first installed part of that kit. The app is its own root component (id 0).
// The binary form (.sab), big-endian, strings end in 0:
//   [magic: the 4 bytes "SAB1"]
//   [kits u1] {name str, checksum i4}                      (Schema.encodeBinary: the kit parts)
//   per component, each parent before its children, children in their order, the app (id 0) first:
//     [id u2] [parent id u2: 0xffff for the app] [kit u1] [type u1] [name str]
//     [the value of each property (not the actions) of its type, in slot order, Value.encodeBinary's layout]
//   [0xffff]                                               (the end)
package sedona.offline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import sedona.Buf;
import sedona.Kit;
import sedona.KitPart;
import sedona.Schema;
import sedona.Slot;
import sedona.Type;
import sedona.Value;
import sedona.manifest.ManifestDb;
import sedona.xml.XElem;
import sedona.xml.XParser;
import sedona.xml.XWriter;

public final class OfflineApp extends OfflineComponent
{
  public static OfflineApp decodeAppXml(String filename, InputStream in) throws Exception
  {
    XElem root = XParser.make(filename, in).parse();
    in.close();
    return decodeAppXml(filename, root);
  }

  /** The app of a sedonaApp element (the root of a .sax) */
  public static OfflineApp decodeAppXml(XElem root) throws Exception { return decodeAppXml(root.name(), root); }

  private static OfflineApp decodeAppXml(String filename, XElem root) throws Exception
  {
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

  /** Read an app in the binary form (.sab); the stream is closed */
  public static OfflineApp decodeAppBinary(InputStream in) throws Exception
  {
    Buf buf;
    try { buf = new Buf(in.readAllBytes()); }
    finally { in.close(); }
    for (int i = 0; i < MAGIC.length(); ++i)
      if (buf.read() != MAGIC.charAt(i)) throw new IOException("not a binary Sedona app (no " + MAGIC + " magic)");
    OfflineApp app = new OfflineApp(Schema.decodeBinary(buf));
    for (int id = buf.u2(); id != 0xffff; id = buf.u2())
    {
      int parentId = buf.u2();
      int kitId = buf.u1();
      int typeId = buf.u1();
      String name = buf.str();
      Kit kit = kitId < app.schema.kits.length ? app.schema.kits[kitId] : null;
      Type type = kit == null ? null : kit.type(typeId);
      if (type == null) throw new IOException("unknown type " + kitId + ":" + typeId + " of component " + id);
      if (app.comps.containsKey(id)) throw new IOException("duplicate component id " + id);
      OfflineComponent parent = app.comps.get(parentId);
      if (parentId == 0xffff ? id != 0 : parent == null)
        throw new IOException("component " + id + " comes before its parent " + parentId);
      OfflineComponent c = id == 0 ? app : new OfflineComponent(type, id, name);
      for (Slot s : type.slots)
      {
        if (s.isAction()) continue;
        Value def = Value.defaultForType(s.type.id);
        if (def == null) throw new IOException("property " + type + "." + s.name + " has no value type");
        c.set(s, def.decodeBinary(buf));
      }
      app.comps.put(id, c);
      if (parent != null) parent.kids.add(c);
    }
    if (app.lookup(0) == null) throw new IOException("binary app without app component");
    return app;
  }

  public static OfflineApp decodeAppBinary(File file) throws Exception { return decodeAppBinary(new FileInputStream(file)); }

  /** Write the app to a file in the XML form (.sax): the config properties of each component */
  public void encodeAppXml(File file) throws Exception
  {
    XElem root = new XElem("sedonaApp");
    XElem xschema = new XElem("schema");
    for (Kit k : schema.kits) xschema.addElem(new XElem("kit").addAttr("name", k.name).addAttr("checksum", String.format("%08x", k.checksum)));
    root.addElem(xschema);
    root.addElem(encodeXml(new XElem("app"), lookup(0)));
    try (OutputStream out = new FileOutputStream(file))
    {
      XWriter w = new XWriter(out);
      w.w("<?xml version='1.0' encoding='UTF-8'?>\n");
      root.write(w);
      w.flush();
    }
  }

  private static XElem encodeXml(XElem x, OfflineComponent c)
  {
    for (Slot s : c.type.slots)
      if (s.isConfig() && !s.isAction() && c.get(s) != null) x.addElem(new XElem("prop").addAttr("name", s.name).addAttr("val", c.get(s).encodeString()));
    for (OfflineComponent k : c.kids)
      x.addElem(encodeXml(new XElem("comp").addAttr("name", k.name()).addAttr("id", "" + k.id()).addAttr("type", k.type.qname), k));
    return x;
  }

  /** Write the app in the binary form (.sab); the stream is left open */
  public void encodeAppBinary(OutputStream out) throws IOException
  {
    OfflineComponent root = lookup(0);
    if (root == null) throw new IOException("app without app component");
    Buf buf = new Buf(4096);
    for (int i = 0; i < MAGIC.length(); ++i) buf.u1(MAGIC.charAt(i));
    schema.encodeBinary(buf);
    encode(buf, root, 0xffff);
    buf.u2(0xffff);
    out.write(buf.bytes, 0, buf.size);
    out.flush();
  }

  private static void encode(Buf buf, OfflineComponent c, int parentId)
  {
    buf.u2(c.id());
    buf.u2(parentId);
    buf.u1(c.type.kit.id);
    buf.u1(c.type.id);
    buf.str(c.name() == null ? "" : c.name());
    for (Slot s : c.type.slots)
    {
      if (s.isAction()) continue;
      Value v = c.get(s);
      if (v == null) v = Value.defaultForType(s.type.id);
      v.encodeBinary(buf);
    }
    for (OfflineComponent k : c.kids) encode(buf, k, c.id());
  }

  private static final String MAGIC = "SAB1";

  private OfflineApp(Schema schema)
  {
    super(appType(schema), 0, "app");
    this.schema = schema;
  }

  private static Type appType(Schema schema)
  {
    Type t = schema.type("sys::App");
    if (t == null || t.slots == null) throw new IllegalArgumentException("schema without sys::App: " + schema);
    return t;
  }

  /** The component with that id, or null */
  public OfflineComponent lookup(int id) { return comps.get(id); }

  /** The component at that path of names from the app ("service/sox"), or null */
  public OfflineComponent lookup(String path)
  {
    sedona.Component c = lookup(0);
    for (String n : path.split("/")) if (c != null && !n.isEmpty()) c = c.getChild(n);
    return (OfflineComponent)c;
  }

  private OfflineComponent decode(XElem x, String typeName, int id, String name) throws Exception
  {
    Type type = schema.type(typeName);
    if (type == null || type.slots == null) throw new IOException("unknown type " + typeName);
    if (comps.containsKey(id)) throw new IOException("duplicate component id " + id);
    OfflineComponent c = id == 0 ? this : new OfflineComponent(type, id, name);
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
