// Stand-in device program (not a maker's class): the app a Sedona device stand-in runs, read from and
// saved to its .sax file (the layout of sedona.offline.OfflineApp), with the device's clock. Links are kept
// in the .sax after the app: <links> <link from='/path.slot' to='/path.slot'/> </links>. A .sab file holds
// the app in OfflineApp's binary form, without links.
package sedonadevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import com.tridium.nsedona.ui.datetime.TimeUtil;

import sedona.Buf;
import sedona.Component;
import sedona.Kit;
import sedona.Schema;
import sedona.Slot;
import sedona.Type;
import sedona.Value;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;
import sedona.xml.XElem;
import sedona.xml.XParser;
import sedona.xml.XWriter;

final class DeviceApp
{
  /** A component of the running app */
  static final class Comp extends Component
  {
    Comp(Type type, int id, String name, Comp parent)
    {
      super(type);
      this.id = id;
      this.name = name;
      this.parent = parent;
    }

    public Comp[] children() { return kids.toArray(new Comp[0]); }

    Comp parent;
    final ArrayList<Comp> kids = new ArrayList<>();
  }

  /** A link from a slot of one component to a slot of another */
  static final class Link
  {
    Link(Comp from, Slot fromSlot, Comp to, Slot toSlot)
    {
      this.from = from; this.fromSlot = fromSlot; this.to = to; this.toSlot = toSlot;
    }

    boolean same(Link x) { return x.from == from && x.fromSlot == fromSlot && x.to == to && x.toSlot == toSlot; }

    final Comp from, to;
    final Slot fromSlot, toSlot;
  }

  DeviceApp(File file) throws Exception
  {
    this.file = file;
    load();
  }

  /** (Re)read the app from its file */
  void load() throws Exception
  {
    XElem x = isBinary() ? new XElem("sedonaApp") : XParser.make(file).parse();
    OfflineApp app = isBinary() ? OfflineApp.decodeAppBinary(new FileInputStream(file)) : OfflineApp.decodeAppXml(x);
    schema = app.schema;
    comps.clear();
    root = copy(app.lookup(0), null);
    links.clear();
    XElem xlinks = x.elem("links");
    for (XElem l : xlinks == null ? new XElem[0] : xlinks.elems("link"))
    {
      Comp from = resolve(l.get("from")), to = resolve(l.get("to"));
      if (from == null || to == null) throw new java.io.IOException("bad link " + l.get("from") + " -> " + l.get("to"));
      links.add(new Link(from, from.slot(slotName(l.get("from"))), to, to.slot(slotName(l.get("to")))));
    }
  }

  /** The component of a "/path/name.slot" */
  private Comp resolve(String path)
  {
    Comp c = root;
    for (String n : path.substring(0, path.lastIndexOf('.')).split("/"))
      if (c != null && !n.isEmpty()) c = (Comp)c.getChild(n);
    return c;
  }

  private static String slotName(String path) { return path.substring(path.lastIndexOf('.') + 1); }

  /** The "/path/name" of a component */
  static String path(Comp c) { return c.parent == null ? "" : path(c.parent) + "/" + c.name(); }

  private Comp copy(OfflineComponent oc, Comp parent)
  {
    Comp c = new Comp(oc.type, oc.id(), oc.name(), parent);
    for (Slot s : c.type.slots) if (!s.isAction()) c.set(s, oc.get(s));
    comps.put(c.id(), c);
    for (OfflineComponent k : oc.children()) c.kids.add(copy(k, c));
    return c;
  }

  /** The app file is a .sab */
  boolean isBinary() { return file.getName().endsWith(".sab"); }

  /** Write the app back to its file */
  void save() throws Exception
  {
    File tmp = new File(file.getPath() + ".tmp");
    try (OutputStream out = new FileOutputStream(tmp))
    {
      if (!isBinary()) encode(out);
      else
      {
        java.io.ByteArrayOutputStream sax = new java.io.ByteArrayOutputStream();
        encode(sax);
        OfflineApp.decodeAppXml(XParser.make(file.getName(), sax.toString("UTF-8")).parse()).encodeAppBinary(out);
      }
    }
    if (!tmp.renameTo(file)) throw new java.io.IOException("cannot write " + file);
  }

  /** The app as .sax: the properties that differ from their defaults (the clock is not kept) */
  void encode(OutputStream out)
  {
    XWriter w = new XWriter(out);
    w.w("<?xml version='1.0' encoding='UTF-8'?>\n<sedonaApp>\n<schema>\n");
    for (Kit k : schema.kits) w.indent(1).w("<kit").attr("name", k.name).attr("checksum", String.format("%08x", k.checksum)).w("/>\n");
    w.w("</schema>\n<app>\n");
    props(w, root, 1);
    for (Comp k : root.kids) write(w, k, 1);
    w.w("</app>\n<links>\n");
    for (Link l : links)
      w.indent(1).w("<link").attr("from", path(l.from) + "." + l.fromSlot.name).attr("to", path(l.to) + "." + l.toSlot.name).w("/>\n");
    w.w("</links>\n</sedonaApp>\n");
    w.flush();
  }

  private void write(XWriter w, Comp c, int indent)
  {
    w.indent(indent).w("<comp").attr("name", c.name()).attr("id", "" + c.id()).attr("type", c.type.qname).w(">\n");
    props(w, c, indent + 1);
    for (Comp k : c.kids) write(w, k, indent + 1);
    w.indent(indent).w("</comp>\n");
  }

  private void props(XWriter w, Comp c, int indent)
  {
    for (Slot s : c.type.slots)
    {
      if (s.isAction() || isClock(c, s)) continue;
      String v = c.get(s).encodeString();
      if (!v.equals(s.def.encodeString())) w.indent(indent).w("<prop").attr("name", s.name).attr("val", v).w("/>\n");
    }
  }

////////////////////////////////////////////////////////////////
// Components
////////////////////////////////////////////////////////////////

  Comp lookup(int id) { return comps.get(id); }

  /** The value of the property; the clock property shows the device's clock */
  Value get(Comp c, Slot s)
  {
    if (isClock(c, s)) return sedona.Long.make((clockMillis() - TimeUtil.epochMillis) * 1000000L);
    return c.get(s);
  }

  /** Add a child with the lowest free id; null if the name is taken */
  Comp add(Comp parent, Type type, String name)
  {
    for (Comp k : parent.kids) if (k.name().equals(name)) return null;
    int id = 1;
    while (comps.containsKey(id)) id++;
    Comp c = new Comp(type, id, name, parent);
    comps.put(id, c);
    parent.kids.add(c);
    return c;
  }

  /** Remove the component and its descendants; returns their ids */
  ArrayList<Integer> remove(Comp c)
  {
    ArrayList<Integer> ids = new ArrayList<>();
    c.parent.kids.remove(c);
    collect(c, ids);
    for (int id : ids) comps.remove(id);
    links.removeIf(l -> !comps.containsKey(l.from.id()) || !comps.containsKey(l.to.id()));
    return ids;
  }

  /** Add or delete a link; false if it is there already (add) or not there (delete) */
  boolean link(boolean add, Link link)
  {
    boolean there = links.stream().anyMatch(link::same);
    if (there == add) return false;
    if (add) links.add(link); else links.removeIf(link::same);
    return true;
  }

  private void collect(Comp c, ArrayList<Integer> ids)
  {
    ids.add(c.id());
    for (Comp k : c.kids) collect(k, ids);
  }

  /** The components whose type is t or derives from it, in id order */
  Comp[] query(Type t)
  {
    ArrayList<Comp> r = new ArrayList<>();
    for (Comp c : comps.values()) if (c.type.is(t)) r.add(c);
    return r.toArray(new Comp[0]);
  }

  /** The first component of that type, or null */
  Comp find(String qname)
  {
    Type t = schema.type(qname);
    Comp[] r = t == null ? new Comp[0] : query(t);
    return r.length == 0 ? null : r[0];
  }

  /** The property as text, "" if the component or slot is missing */
  String text(Comp c, String slot)
  {
    Slot s = c == null ? null : c.slot(slot);
    return s == null ? "" : get(c, s).encodeString();
  }

  /** The sys::User of that name under a sys::UserService (whose cred is that digest, unless null), or null */
  Comp user(String name, byte[] cred)
  {
    Type ut = schema.type("sys::User");
    for (Comp c : ut == null ? new Comp[0] : query(ut))
    {
      if (!c.name().equals(name) || c.parent == null || !c.parent.type.qname.equals("sys::UserService")) continue;
      Value v = c.get(c.slot("cred"));
      if (cred == null || v instanceof Buf && Arrays.equals(((Buf)v).trim(), cred)) return c;
    }
    return null;
  }

////////////////////////////////////////////////////////////////
// Clock
////////////////////////////////////////////////////////////////

  /** The device's clock: the host's, moved by setSysClock */
  long clockMillis() { return System.currentTimeMillis() + clockOffset; }

  /** setSysClock: nanoseconds since the Sedona epoch (2000-01-01T00:00:00Z) */
  void setClock(long nanos) { clockOffset = TimeUtil.epochMillis + nanos / 1000000L - System.currentTimeMillis(); }

  /** datetime::DateTimeService.nanos shows the device's clock */
  static boolean isClock(Comp c, Slot s)
  {
    return s.name.equals("nanos") && c.type.qname.equals("datetime::DateTimeService");
  }

  final File file;
  Schema schema;
  Comp root;
  private final TreeMap<Integer, Comp> comps = new TreeMap<>();
  private final ArrayList<Link> links = new ArrayList<>();
  private long clockOffset;
}
