// Stand-in for the Sedona Framework's sedona.sox.SoxClient: talks Sox to one device, over an ISoxComm
// (setComm) or over its own DASP session of the socket. Requests (body after [cmd][replyNum]):
//   v readVersion  -> V [platformId str] [scodeFlags u1] [kits u1] {name str, checksum i4, version str}
//                      [props u1] {key str, val str}
//   y readSchema   -> Y [kits u1] {name str, checksum i4}
//   c readComp [id u2] [what u1: t c r] -> C [id u2] [what u1] [data, see applyToCache]
//   r readProp [id u2] [slot u1]        -> R [id u2] [slot u1] [typeId u1] [value]
//   w write    [id u2] [slot u1] [value]               -> W
//   i invoke   [id u2] [slot u1] [argument, if any]    -> I
//   a add      [parent u2] [kit u1] [type u1] [name str] [config values] -> A [id u2]
//   d delete   [id u2]                                  -> D
//   q query    ['s'] [kit u1] [type u1]                 -> Q {id u2} [0xffff]
//   s subscribe   [mask u1] [count u1] {id u2}          -> S [count subscribed u1]
//   u unsubscribe [mask u1] [count u1] {id u2}          -> U
//   l link [op u1: 'a' add, 'd' delete] [from u2] [fromSlot u1] [to u2] [toSlot u1] -> L
//   b renameFile [from str] [to str]                    -> B
// A failure is '!' [replyNum] [reason str]. Values are in Value.encodeBinary's layout. A request sent
// again after a timeout (a retry) carries the same reply number. Events the device pushes
// ('e' [0] [id u2] [what u1] [data]) go to the cache; a cached component's listener is told of what is
// applied to it.
//
// File transfer (FileTransfer; one at a time per session). Pushed messages get no response; their reply
// number byte is 0:
//   f fileOpen [method u1: 'g' get, 'p' put] [uri str] [fileSize i4: put: the file's size, get: 0]
//              [chunkSize u2] [headers u1] {name str, val str}
//      -> F [fileSize i4: get: the file's size, put: as asked] [chunkSize u2: at most as asked]
//           [headers u1] {name str, val str}
//      -> '!' [reason] when the device refuses (no such file, bad uri)
//   k fileChunk, pushed: [chunkNum u2] [len u2] [bytes]: chunk n holds the bytes from n * chunkSize; all
//      chunks but the last have chunkSize bytes.
//      get: the device pushes all chunks, in order, right after its 'F'; the client is done when it has
//      them all. put: the client pushes all chunks, in order, after the 'F'.
//   z fileClose, pushed by the device: [status u1: 0 ok, else failed] [reason str]
//      put: once it has all chunks and has stored the file (or failed); the client waits for it.
//      get: only to give up (status not 0).
//   The transfer fails when nothing arrives for 5 seconds. Uris: "m:{kit}-{checksum}" is the kit
//   manifest (XML) of that kit part; other uris are the device's file names.
package sedona.sox;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import sedona.Buf;
import sedona.Kit;
import sedona.KitPart;
import sedona.Schema;
import sedona.Slot;
import sedona.Type;
import sedona.Value;
import sedona.dasp.DaspMessage;
import sedona.dasp.DaspSession;
import sedona.dasp.DaspSocket;
import sedona.manifest.KitManifest;
import sedona.manifest.ManifestDb;
import sedona.util.Version;
import sedona.xml.XParser;

public class SoxClient
{
  /** Told when the client closes */
  public interface Listener
  {
    void soxClientClosed(SoxClient client);
  }

  public SoxClient(DaspSocket socket, InetAddress addr, int port, String username, String password)
  {
    this.socket = socket;
    this.addr = addr;
    this.port = port;
    this.username = username;
    this.password = password;
  }

  /** Carry the requests over that comm instead of an own session */
  public void setComm(ISoxComm comm) { this.comm = comm == null ? own : comm; }

  public synchronized void addListener(Listener l) { listeners.add(l); }
  public synchronized void removeListener(Listener l) { listeners.remove(l); }

////////////////////////////////////////////////////////////////
// Session
////////////////////////////////////////////////////////////////

  public void connect() throws Exception { comm.connect(null); }

  /** Connect with options (DaspSocket.connect's) */
  public void connect(Hashtable options) throws Exception { comm.connect(options); }

  public boolean isClosed() { return comm.isClosed(); }

  /**
   * Done with the client: its own session is closed (the session tells the listeners), a shared comm is
   * told (it may stay open; the listeners are told if it is closed)
   */
  public void close()
  {
    comm.close();
    if (comm != own && isClosed()) closed();
  }

  /** The session has closed: tell the listeners */
  public void closed()
  {
    Listener[] ls;
    synchronized (this) { ls = listeners.toArray(new Listener[0]); }
    for (Listener l : ls) l.soxClientClosed(this);
  }

////////////////////////////////////////////////////////////////
// Requests
////////////////////////////////////////////////////////////////

  public VersionInfo readVersion() throws Exception
  {
    Msg res = request(Msg.request('v'));
    String platformId = res.str();
    int scodeFlags = res.u1();
    KitVersion[] kits = new KitVersion[res.u1()];
    for (int i = 0; i < kits.length; ++i)
    {
      String name = res.str();
      int checksum = res.i4();
      kits[i] = new KitVersion(name, checksum, new Version(res.str()));
    }
    VersionInfo v = new VersionInfo(platformId, scodeFlags, kits);
    int n = res.u1();
    for (int i = 0; i < n; ++i) v.props.setProperty(res.str(), res.str());

    // the schema of those kits, when their manifests are here
    if (schema == null)
    {
      KitPart[] parts = new KitPart[kits.length];
      for (int i = 0; i < kits.length; ++i) parts[i] = new KitPart(kits[i].name, kits[i].checksum, kits[i].version);
      try { schema = Schema.load(parts); } catch (Schema.MissingKitManifestException e) { }
    }
    return v;
  }

  /**
   * The device's schema. The manifests of its kits that the Sedona home lacks are fetched from the device
   * (the file "m:{kit}-{checksum}") and installed into it first.
   */
  public Schema readSchema() throws Exception
  {
    if (schema != null) return schema;
    Msg res = request(Msg.request('y'));
    KitPart[] parts = new KitPart[res.u1()];
    for (int i = 0; i < parts.length; ++i)
    {
      String name = res.str();
      parts[i] = new KitPart(name, res.i4(), null);
    }
    try { schema = Schema.load(parts); }
    catch (Schema.MissingKitManifestException e)
    {
      for (KitPart p : e.parts) ManifestDb.save(fetchManifest(p));
      schema = Schema.load(parts);
    }
    return schema;
  }

  /** The kit manifest the device serves as the file "m:{kit}-{checksum}" */
  private KitManifest fetchManifest(KitPart part) throws Exception
  {
    Buf buf = new Buf();
    getFile("m:" + part.key, SoxFile.make(buf), null, null);
    KitManifest m = KitManifest.fromXml(XParser.make("m:" + part.key, new String(buf.trim(), StandardCharsets.UTF_8)).parse());
    if (!m.part().equals(part)) throw new SoxException("device served the manifest of " + m.part() + " for " + part);
    return m;
  }

  public SoxComponent loadApp() throws Exception { return load(0); }

  /** The component, read from the device (tree, config and runtime) unless cached */
  public SoxComponent load(int id) throws Exception
  {
    readSchema();
    SoxComponent c = cache(id);
    if (c != null && c.tree && c.config && c.runtime) return c;
    for (char what : new char[] { 't', 'c', 'r' })
    {
      Msg req = Msg.request('c');
      req.u2(id);
      req.u1(what);
      applyToCache(request(req), false);
    }
    c = cache(id);
    if (c == null) throw new SoxException("component " + id + " not loaded");
    return c;
  }

  /** The components of those ids (the flag changes nothing here) */
  public SoxComponent[] load(int[] ids, boolean flag) throws Exception
  {
    SoxComponent[] r = new SoxComponent[ids.length];
    for (int i = 0; i < ids.length; ++i) r[i] = load(ids[i]);
    return r;
  }

  public Value readProp(SoxComponent c, Slot slot) throws Exception
  {
    Msg req = Msg.request('r');
    req.u2(c.id());
    req.u1(slot.id);
    Msg res = request(req);
    res.u2();
    res.u1();
    Value def = Value.defaultForType(res.u1());
    Value v = def == null ? null : def.decodeBinary(res);
    if (v != null) c.set(slot, v);
    return v;
  }

  public void write(SoxComponent c, Slot slot, Value v) throws Exception
  {
    Msg req = Msg.request('w');
    req.u2(c.id());
    req.u1(slot.id);
    v.encodeBinary(req);
    request(req);
    c.set(slot, v);
  }

  public void invoke(SoxComponent c, Slot slot, Value arg) throws Exception
  {
    Msg req = Msg.request('i');
    req.u2(c.id());
    req.u1(slot.id);
    if (arg != null) arg.encodeBinary(req);
    request(req);
  }

  /** Add a component under parent; config holds the values of type.configProps() */
  public SoxComponent add(SoxComponent parent, Type type, String name, Value[] config) throws Exception
  {
    Msg req = Msg.request('a');
    req.u2(parent.id());
    req.u1(type.kit.id);
    req.u1(type.id);
    req.str(name);
    for (Value v : config) v.encodeBinary(req);
    int id = request(req).u2();
    parent.tree = false;
    return load(id);
  }

  public void delete(SoxComponent c) throws Exception
  {
    Msg req = Msg.request('d');
    req.u2(c.id());
    request(req);
    synchronized (cache) { cache.remove(c.id()); }
    SoxComponent parent = cache(c.parent);
    if (parent != null) parent.tree = false;
  }

  /** The ids of the components of that type (or a type derived from it) */
  public int[] queryService(Type type) throws Exception
  {
    Msg req = Msg.request('q');
    req.u1('s');
    req.u1(type.kit.id);
    req.u1(type.id);
    Msg res = request(req);
    ArrayList<Integer> ids = new ArrayList<>();
    for (int id = res.u2(); id != 0xffff; id = res.u2()) ids.add(id);
    int[] r = new int[ids.size()];
    for (int i = 0; i < r.length; ++i) r[i] = ids.get(i);
    return r;
  }

  /** Subscribe to mask (bits: tree, config, runtime) of the component: the device pushes its events */
  public void subscribe(SoxComponent c, int mask) throws Exception
  {
    Msg req = Msg.request('s');
    req.u1(mask);
    req.u1(1);
    req.u2(c.id());
    c.subscription |= mask;
    request(req);
  }

  /** Add (op 'a') or delete (op 'd') the link from a slot of one component to a slot of another */
  public void link(int op, SoxComponent from, Slot fromSlot, SoxComponent to, Slot toSlot) throws Exception
  {
    Msg req = Msg.request('l');
    req.u1(op);
    req.u2(from.id());
    req.u1(fromSlot.id);
    req.u2(to.id());
    req.u1(toSlot.id);
    request(req);
  }

  /** End the subscriptions of mask (bits: tree, config, runtime, links) on the component */
  public void unsubscribe(SoxComponent c, int mask) throws Exception
  {
    Msg req = Msg.request('u');
    req.u1(mask);
    req.u1(1);
    req.u2(c.id());
    request(req);
    c.subscription &= ~mask;
  }

  public void renameFile(String from, String to) throws Exception
  {
    Msg req = Msg.request('b');
    req.str(from);
    req.str(to);
    request(req);
  }

  /** Read the device's file at uri into file (see FileTransfer); returns the headers of the device's answer */
  public Properties getFile(String uri, SoxFile file, Properties headers, ISoxComm.TransferListener listener)
    throws Exception
  {
    if (traceMsg) System.out.println("Sox get file " + uri);
    return comm.getFile(uri, file, headers, listener);
  }

  /** Write file to the device's file at uri (see FileTransfer); returns the headers of the device's answer */
  public Properties putFile(String uri, SoxFile file, Properties headers, ISoxComm.TransferListener listener)
    throws Exception
  {
    if (traceMsg) System.out.println("Sox put file " + uri);
    return comm.putFile(uri, file, headers, listener);
  }

////////////////////////////////////////////////////////////////
// Cache
////////////////////////////////////////////////////////////////

  /** The cached component, or null */
  public SoxComponent cache(int id)
  {
    synchronized (cache) { return cache.get(id); }
  }

  /**
   * Apply component data read from the position of msg: [id u2] [what u1] then
   *   t: [kit u1] [type u1] [name str] [parent u2] [permissions u1] [kids u1] {kid u2}
   *   c / r: the config / runtime property values, in slot order
   *   l: links (not kept here)
   * as in readComp responses and component events; the component's listener is then told (mask 1 tree,
   * 2 config, 4 runtime).
   */
  public void applyToCache(Msg msg, boolean fire) throws Exception
  {
    if (schema == null) throw new SoxException("schema not read yet");
    int id = msg.u2();
    int what = msg.u1();
    SoxComponent c = cache(id);
    if (what == 't')
    {
      int kitId = msg.u1();
      int typeId = msg.u1();
      Kit kit = kitId < schema.kits.length ? schema.kits[kitId] : null;
      Type type = kit == null ? null : kit.type(typeId);
      if (type == null) throw new IOException("unknown type " + kitId + ":" + typeId + " of component " + id);
      if (c == null || c.type != type)
      {
        c = new SoxComponent(this, id, type);
        synchronized (cache) { cache.put(id, c); }
      }
      c.setName(msg.str());
      c.parent = msg.u2();
      c.permissions = msg.u1();
      int[] kids = new int[msg.u1()];
      for (int i = 0; i < kids.length; ++i) kids[i] = msg.u2();
      c.kids = kids;
      c.tree = true;
    }
    else if (what == 'c' || what == 'r')
    {
      if (c == null) return;  // its type is not known yet
      boolean config = what == 'c';
      for (Slot s : c.type.slots)
      {
        if (s.isAction() || s.isConfig() != config) continue;
        Value def = Value.defaultForType(s.type.id);
        if (def != null) c.set(s, def.decodeBinary(msg));
      }
      if (config) c.config = true; else c.runtime = true;
    }
    if (c != null && c.listener != null) c.listener.changed(c, what == 't' ? 1 : what == 'c' ? 2 : 4);
  }

////////////////////////////////////////////////////////////////
// Messaging
////////////////////////////////////////////////////////////////

  /** Send the request; returns the response positioned after [cmd][replyNum] */
  Msg request(Msg req) throws Exception
  {
    int cmd = req.bytes[0];
    if (traceMsg) System.out.println("Sox --> " + (char)cmd + " " + req.dumpToString());
    Msg res = comm.request(req);
    if (res == null) throw new SoxException("no response to '" + (char)cmd + "'");
    if (traceMsg) System.out.println("Sox <-- " + res.dumpToString());
    res.seek(2);
    if (res.bytes[0] == '!') throw new SoxException("'" + (char)cmd + "' failed: " + res.str());
    if (res.bytes[0] != Character.toUpperCase(cmd)) throw new SoxException("'" + (char)cmd + "' answered with '" + (char)res.bytes[0] + "'");
    return res;
  }

  /**
   * The client's own session of the socket. Its messages reach it alone (DaspSession.Receiver), on the
   * socket's receive thread: responses wake the request waiting for their reply number, events go to the
   * cache, file chunks and closes to the running file transfer.
   */
  private final class OwnComm implements ISoxComm, DaspSession.Receiver, DaspSession.Listener
  {
    public void connect(Hashtable options) throws Exception
    {
      synchronized (this)
      {
        if (session != null && !session.isClosed()) return;
      }
      DaspSession s = socket.connect(addr, port, username, password, options, this);
      s.listener = this;
      synchronized (this) { session = s; }
    }

    public boolean isClosed()
    {
      DaspSession s = session;
      return s == null || s.isClosed();
    }

    public void close()
    {
      DaspSession s = session;
      if (s != null) s.close();
    }

    public void send(Msg msg) throws Exception
    {
      DaspSession s = session;
      if (s == null || s.isClosed()) throw new IOException("Sox client is not connected");
      s.send(msg.bytes, 0, msg.size);
    }

    /** One request at a time: 3 tries, 2 seconds each, the same reply number each time */
    public Msg request(Msg req) throws Exception
    {
      synchronized (requestLock)
      {
        int num;
        synchronized (this)
        {
          replyNum = (replyNum % 255) + 1;
          num = replyNum;
          waitingFor = num;
          response = null;
        }
        req.setReplyNum(num);
        try
        {
          for (int i = 0; i < 3; ++i)
          {
            send(req);
            long end = System.currentTimeMillis() + 2000;
            synchronized (this)
            {
              for (long left = 2000; response == null && left > 0; left = end - System.currentTimeMillis())
              {
                if (isClosed()) throw new IOException("Sox session closed: " + session.closeCause());
                wait(left);
              }
              if (response != null) return response;
            }
          }
        }
        finally
        {
          synchronized (this) { waitingFor = -1; }
        }
        throw new IOException("Sox request '" + (char)req.bytes[0] + "' timed out");
      }
    }

    public Properties getFile(String path, SoxFile file, Properties headers, ISoxComm.TransferListener listener)
      throws Exception
    {
      FileTransfer ft = new FileTransfer(this, path, file, headers, listener);
      transfer = ft;
      try { return ft.getFile(); }
      finally { transfer = null; }
    }

    public Properties putFile(String path, SoxFile file, Properties headers, ISoxComm.TransferListener listener)
      throws Exception
    {
      FileTransfer ft = new FileTransfer(this, path, file, headers, listener);
      transfer = ft;
      try { return ft.putFile(); }
      finally { transfer = null; }
    }

    public void daspReceived(DaspMessage m)
    {
      byte[] p = m.payload();
      if (p.length < 2) return;
      Msg msg = new Msg(p);
      if (p[0] >= 'a' && p[0] <= 'z')
      {
        FileTransfer ft = transfer;
        if (p[0] == 'e')
        {
          msg.seek(2);
          try { applyToCache(msg, true); }
          catch (Exception e) { }
        }
        else if (p[0] == 'k' && ft != null) ft.receiveChunk(msg);
        else if (p[0] == 'z' && ft != null) ft.receiveClose(msg);
        return;
      }
      synchronized (this)
      {
        if ((p[1] & 0xff) != waitingFor || response != null) return;  // late or duplicate
        response = msg;
        notifyAll();
      }
    }

    public void daspSessionClosed(DaspSession s)
    {
      synchronized (this) { notifyAll(); }
      closed();
    }

    private final Object requestLock = new Object();
    private volatile DaspSession session;
    private volatile FileTransfer transfer;
    private int replyNum;
    private int waitingFor = -1;
    private Msg response;
  }

  public String toString() { return "SoxClient[" + addr.getHostAddress() + ":" + port + "]"; }

  /** Print each request and response */
  public boolean traceMsg;

  private final DaspSocket socket;
  private final InetAddress addr;
  private final int port;
  private final String username;
  private final String password;
  private final OwnComm own = new OwnComm();
  private ISoxComm comm = own;
  private Schema schema;
  private final HashMap<Integer, SoxComponent> cache = new HashMap<>();
  private final ArrayList<Listener> listeners = new ArrayList<>();
}
