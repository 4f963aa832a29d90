// Stand-in device program (not a maker's class): the Sox side of a device stand-in. Every message is
// [cmd u1] [replyNum u1] [body]; a reply has the upper-case cmd and the request's replyNum, a failure is
// '!' [replyNum] [reason str]. Values are in sedona.Value.encodeBinary's layout (the module's SoxMsg
// writes and reads the same). Requests (layouts of the module's SoxMsg users and of sedona.sox.SoxClient):
//   v  -> V [platformId str] [scodeFlags u1] [kits u1] {name str, checksum i4, version str} [props u1] {key str, val str}
//   y  -> Y [kits u1] {name str, checksum i4}
//   c [id u2] [what u1: t c r] -> C [id u2] [what] [t: kit u1, type u1, name str, parent u2, permissions u1,
//                                 kids u1, {kid u2} | c, r: the config / runtime values in slot order]
//   r [id u2] [slot u1]        -> R [id u2] [slot u1] [type id u1] [value]
//   w [id u2] [slot u1] [value] -> W        i [id u2] [slot u1] [argument, if any] -> I
//   a [parent u2] [kit u1] [type u1] [name str] [config values] -> A [id u2]        d [id u2] -> D
//   q ['s'] [kit u1] [type u1] -> Q {id u2} [0xffff]
//   s [mask u1] [count u1] {id u2} -> S [count subscribed u1], then one event per component and mask bit
//   u [mask u1] [count u1] {id u2} -> U     (mask bits: 1 tree, 2 config, 4 runtime)
//   b [from str] [to str] -> B
//   l [op u1: 'a' add, 'd' delete] [from u2] [fromSlot u1] [to u2] [toSlot u1] -> L (links are kept and saved)
// Events (pushed on subscription and on each change): 'e' [0] [id u2] [what u1] [data as in C].
// Files (the layout at the top of sedona/sox/SoxClient.java): f [method u1 'g' | 'p'] [uri str]
// [fileSize i4] [chunkSize u2] [headers u1] {name str, val str} -> F [fileSize i4] [chunkSize u2, at most
// 1024] [headers u1: 0]. Get: the device then pushes every chunk, 'k' [0] [chunk u2] [len u2] [bytes].
// Put: the client pushes 'k' [0] [chunk u2] [len u2] [bytes] (no reply); with all bytes in, the device
// stores the file and pushes 'z' [0] [status u1: 0 stored, 1 failed] [reason str]. Uris:
// "m:<kit>-<checksum>" a kit manifest of the Sedona home (get only); "app.sax" the app (get: as it runs;
// put: its file, read again on restart); other names: files in the folder <app file>.files.
// A request repeated with the same reply number and bytes (a retry) gets the same reply again.
// A device whose app file is a .sab takes "app.sab" as its app file too (put: read again on restart).
// Actions: App.save, App.restart (reads the app file again), App.quit (the device stops), DateTimeService.setSysClock (long: ns
// since 2000-01-01Z; nanos shows the clock), and on any component 'set' (argument into 'out') and
// 'reset' ('def' into 'out').
package sedonadevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import sedona.Buf;
import sedona.Kit;
import sedona.KitPart;
import sedona.Slot;
import sedona.Type;
import sedona.Value;
import sedona.manifest.ManifestDb;
import sedonadevice.DeviceApp.Comp;
import sedonadevice.SedonaDevice.Session;

final class SoxServer
{
  SoxServer(SedonaDevice device, DeviceApp app)
  {
    this.device = device;
    this.app = app;
  }

  /** A Sox message from the session */
  void receive(Session s, byte[] payload) throws Exception
  {
    if (payload.length < 2) return;
    Buf req = new Buf(payload);
    int cmd = req.u1();
    int replyNum = req.u1();
    if (cmd == 'k') { chunk(s, req); return; }
    if (java.util.Arrays.equals(payload, s.lastRequest)) { device.send(s, s.lastReply, s.lastReply.length); return; }
    s.lastRequest = payload;
    Buf res = new Buf();
    res.u1(Character.toUpperCase(cmd));
    res.u1(replyNum);
    after.clear();
    try
    {
      answer(s, cmd, req, res);
      s.lastReply = res.trim();
      device.send(s, res.bytes, res.size);
      for (Runnable r : after) r.run();  // events and pushes follow the reply
    }
    catch (Exception e)
    {
      Buf err = new Buf();
      err.u1('!');
      err.u1(replyNum);
      err.str(e.getMessage() != null ? e.getMessage() : e.toString());
      s.lastReply = err.trim();
      device.send(s, err.bytes, err.size);
    }
  }

  private void answer(Session s, int cmd, Buf req, Buf res) throws Exception
  {
    switch (cmd)
    {
      case 'v': version(res); break;
      case 'y': app.schema.encodeBinary(res); break;
      case 'c':
      {
        Comp c = comp(req.u2());
        int what = req.u1();
        if (what != 't' && what != 'c' && what != 'r') throw new Exception("cannot read '" + (char)what + "'");
        encode(s, c, what, res);
        break;
      }
      case 'r':
      {
        Comp c = comp(req.u2());
        Slot slot = prop(c, req.u1());
        res.u2(c.id());
        res.u1(slot.id);
        res.u1(slot.type.id);
        app.get(c, slot).encodeBinary(res);
        break;
      }
      case 'w':
      {
        Comp c = comp(req.u2());
        Slot slot = prop(c, req.u1());
        Value v = Value.defaultForType(slot.type.id).decodeBinary(req);
        if (DeviceApp.isClock(c, slot)) app.setClock(((sedona.Long)v).val);
        else c.set(slot, v);
        changed(c, slot.isConfig() ? 'c' : 'r');
        break;
      }
      case 'i': invoke(req); break;
      case 'a':
      {
        Comp parent = comp(req.u2());
        int kitId = req.u1(), typeId = req.u1();
        Kit kit = kitId < app.schema.kits.length ? app.schema.kits[kitId] : null;
        Type type = kit == null ? null : kit.type(typeId);
        if (type == null) throw new Exception("unknown type " + kitId + ":" + typeId);
        String name = req.str();
        Value[] config = new Value[type.configProps().length];
        for (int i = 0; i < config.length; ++i) config[i] = Value.defaultForType(type.configProps()[i].type.id).decodeBinary(req);
        Comp c = app.add(parent, type, name);
        if (c == null) throw new Exception("duplicate name " + name);
        for (int i = 0; i < config.length; ++i) c.set(type.configProps()[i], config[i]);
        res.u2(c.id());
        changed(parent, 't');
        break;
      }
      case 'd':
      {
        Comp c = comp(req.u2());
        if (c.parent == null) throw new Exception("cannot delete the app");
        for (int id : app.remove(c))
          for (Session x : device.sessions()) x.subs.remove(id);
        changed(c.parent, 't');
        break;
      }
      case 'q':
      {
        if (req.u1() != 's') throw new Exception("unknown query");
        int kitId = req.u1(), typeId = req.u1();
        Type t = kitId < app.schema.kits.length ? app.schema.kits[kitId].type(typeId) : null;
        if (t == null) throw new Exception("unknown type " + kitId + ":" + typeId);
        for (Comp c : app.query(t)) res.u2(c.id());
        res.u2(0xffff);
        break;
      }
      case 's':
      case 'u':
      {
        int mask = req.u1(), n = req.u1(), count = 0;
        for (int i = 0; i < n; ++i)
        {
          Comp c = app.lookup(req.u2());
          if (c == null) continue;
          count++;
          int old = s.subs.getOrDefault(c.id(), 0);
          int now = cmd == 's' ? old | mask : old & ~mask;
          if (now == 0) s.subs.remove(c.id()); else s.subs.put(c.id(), now);
          if (cmd == 's')
            for (int what : new int[] { 't', 'c', 'r' })
              if ((mask & bit(what)) != 0) after.add(() -> event(s, c, what));
        }
        if (cmd == 's') res.u1(count);
        break;
      }
      case 'l':
      {
        int op = req.u1();
        Comp from = comp(req.u2());
        Slot fromSlot = from.type.slot(req.u1());
        Comp to = comp(req.u2());
        Slot toSlot = to.type.slot(req.u1());
        if (fromSlot == null || toSlot == null) throw new Exception("no such slot");
        if (op != 'a' && op != 'd') throw new Exception("unknown link op '" + (char)op + "'");
        if (!app.link(op == 'a', new DeviceApp.Link(from, fromSlot, to, toSlot))) throw new Exception(op == 'a' ? "duplicate link" : "no such link");
        break;
      }
      case 'b':
      {
        File from = file(req.str()), to = file(req.str());
        if (!from.isFile() || !from.renameTo(to)) throw new Exception("cannot rename " + from.getName());
        break;
      }
      case 'f': open(s, req, res); break;
      default: throw new Exception("unknown command '" + (char)cmd + "'");
    }
  }

  private void version(Buf res)
  {
    res.str(device.platformId());
    res.u1(0);
    res.u1(app.schema.kits.length);
    for (Kit k : app.schema.kits)
    {
      res.str(k.name);
      res.i4(k.checksum);
      res.str(k.version.toString());
    }
    res.u1(1);
    res.str("platformVer");
    res.str(app.text(app.find("sys::PlatformService"), "platformVer"));
  }

  private void invoke(Buf req) throws Exception
  {
    Comp c = comp(req.u2());
    Slot slot = c.type.slot(req.u1());
    if (slot == null || !slot.isAction()) throw new Exception("no such action");
    Value def = Value.defaultForType(slot.type.id);
    Value arg = def == null ? null : def.decodeBinary(req);
    String q = c.type.qname + "." + slot.name;
    if (q.equals("sys::App.save")) app.save();
    else if (q.equals("sys::App.restart"))
    {
      app.load();
      for (Session x : device.sessions()) x.subs.clear();
    }
    else if (q.equals("sys::App.quit")) after.add(device::close);
    else if (q.equals("datetime::DateTimeService.setSysClock")) { app.setClock(((sedona.Long)arg).val); changed(c, 'r'); }
    else if (slot.name.equals("set") && arg != null && c.slot("out") != null) set(c, c.slot("out"), arg);
    else if (slot.name.equals("reset") && c.slot("out") != null && c.slot("def") != null) set(c, c.slot("out"), c.get(c.slot("def")));
    else throw new Exception("action not supported: " + q);
  }

  private void set(Comp c, Slot slot, Value v)
  {
    c.set(slot, v);
    changed(c, slot.isConfig() ? 'c' : 'r');
  }

////////////////////////////////////////////////////////////////
// Components and events
////////////////////////////////////////////////////////////////

  private Comp comp(int id) throws Exception
  {
    Comp c = app.lookup(id);
    if (c == null) throw new Exception("no component " + id);
    return c;
  }

  private static Slot prop(Comp c, int id) throws Exception
  {
    Slot s = c.type.slot(id);
    if (s == null || s.isAction()) throw new Exception("no property " + id + " on " + c.type);
    return s;
  }

  private void encode(Session s, Comp c, int what, Buf out)
  {
    out.u2(c.id());
    out.u1(what);
    if (what == 't')
    {
      out.u1(c.type.kit.id);
      out.u1(c.type.id);
      out.str(c.name());
      out.u2(c.parent == null ? 0xffff : c.parent.id());
      Comp user = app.user(s.user, null);
      Value perm = user == null ? null : user.get(user.slot("perm"));
      out.u1(perm instanceof sedona.Int ? ((sedona.Int)perm).val & 0xff : 0);
      out.u1(c.kids.size());
      for (Comp k : c.kids) out.u2(k.id());
      return;
    }
    for (Slot slot : c.type.slots)
      if (!slot.isAction() && slot.isConfig() == (what == 'c')) app.get(c, slot).encodeBinary(out);
  }

  private static int bit(int what) { return what == 't' ? 1 : what == 'c' ? 2 : 4; }

  /** Tell the sessions subscribed to that part of the component, after the reply */
  private void changed(Comp c, int what)
  {
    for (Session s : device.sessions())
      if ((s.subs.getOrDefault(c.id(), 0) & bit(what)) != 0) after.add(() -> event(s, c, what));
  }

  /** A property set outside Sox (a CHoPAN PUT): tell the subscribed sessions now */
  void changed(Comp c, Slot slot)
  {
    after.clear();
    changed(c, slot.isConfig() ? 'c' : 'r');
    for (Runnable r : after) r.run();
    after.clear();
  }

  private void event(Session s, Comp c, int what)
  {
    Buf e = new Buf();
    e.u1('e');
    e.u1(0);
    encode(s, c, what, e);
    push(s, e);
  }

  private void push(Session s, Buf m)
  {
    try { device.send(s, m.bytes, m.size); } catch (Exception ex) { }
  }

////////////////////////////////////////////////////////////////
// Files
////////////////////////////////////////////////////////////////

  private File file(String uri) throws Exception
  {
    if (uri.isEmpty() || uri.contains("..") || uri.startsWith("/") || uri.contains("\\") || uri.contains(":"))
      throw new Exception("bad file name " + uri);
    if (uri.equals("app.sax") || uri.equals("app.sab") && app.isBinary()) return app.file;
    return new File(app.file.getPath() + ".files", uri);
  }

  private void open(Session s, Buf req, Buf res) throws Exception
  {
    int method = req.u1();
    String uri = req.str();
    int size = req.i4();
    int chunkSize = Math.max(1, Math.min(req.u2(), 1024));
    for (int i = req.u1(); i > 0; --i) { req.str(); req.str(); }  // headers: none used
    if (method == 'g')
    {
      byte[] data;
      if (uri.startsWith("m:"))
      {
        File f = ManifestDb.toFile(KitPart.parse(uri.substring(2)));
        if (!f.isFile()) throw new Exception("no manifest " + uri.substring(2));
        data = Files.readAllBytes(f.toPath());
      }
      else if (uri.equals("app.sax"))
      {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        app.encode(b);
        data = b.toByteArray();
      }
      else
      {
        File f = file(uri);
        if (!f.isFile()) throw new Exception("no file " + uri);
        data = Files.readAllBytes(f.toPath());
      }
      res.i4(data.length);
      res.u2(chunkSize);
      res.u1(0);
      final int cs = chunkSize;
      after.add(() ->
      {
        for (int i = 0, n = 0; i < data.length; i += cs, n++)
        {
          int len = Math.min(cs, data.length - i);
          Buf k = new Buf(len + 8);
          k.u1('k'); k.u1(0); k.u2(n); k.u2(len);
          for (int j = 0; j < len; ++j) k.u1(data[i + j]);
          push(s, k);
        }
      });
    }
    else if (method == 'p')
    {
      if (size < 0 || size > 1 << 24) throw new Exception("bad file size " + size);
      put = new Put();
      put.session = s;
      put.file = file(uri);
      put.data = new byte[size];
      put.got = new boolean[(size + chunkSize - 1) / chunkSize];
      put.chunkSize = chunkSize;
      res.i4(size);
      res.u2(chunkSize);
      res.u1(0);
      if (size == 0) after.add(this::store);
    }
    else throw new Exception("unknown file method '" + (char)method + "'");
  }

  /** A chunk of the file the client puts */
  private void chunk(Session s, Buf req) throws Exception
  {
    if (put == null || put.session != s) { close(s, "no file transfer open"); return; }
    int n = req.u2(), len = req.u2();
    int off = n * put.chunkSize;
    if (n >= put.got.length || off + len > put.data.length) { put = null; close(s, "bad chunk " + n); return; }
    for (int i = 0; i < len; ++i) put.data[off + i] = (byte)req.u1();
    put.got[n] = true;
    for (boolean b : put.got) if (!b) return;
    store();
  }

  private void store()
  {
    Put p = put;
    put = null;
    try
    {
      p.file.getParentFile().mkdirs();
      Files.write(p.file.toPath(), p.data);
      close(p.session, "");
    }
    catch (Exception e) { close(p.session, "cannot store " + p.file.getName() + ": " + e); }
  }

  /** Close the put: reason "" when the file is stored */
  private void close(Session s, String reason)
  {
    Buf z = new Buf();
    z.u1('z');
    z.u1(0);
    z.u1(reason.isEmpty() ? 0 : 1);
    z.str(reason);
    push(s, z);
  }

  private static final class Put
  {
    Session session;
    File file;
    byte[] data;
    boolean[] got;
    int chunkSize;
  }

  private final SedonaDevice device;
  private final DeviceApp app;
  private final ArrayList<Runnable> after = new ArrayList<>();
  private Put put;
}
