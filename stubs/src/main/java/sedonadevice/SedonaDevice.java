// Stand-in device program (not a maker's class): one Sedona device on a loopback address, serving its app
// over Sox on DASP sessions (the datagrams of sedona.dasp.DaspSocket, device side) and answering discovery.
//   java -Dsedona.home=stubs/sedona-home -cp CLASSPATH sedonadevice.SedonaDevice [-sox 1876] [-chopan 1810] ADDRESS APP.sax
// HELLO is accepted when the app has a sys::User (under a sys::UserService) of that name whose cred is the
// digest sent (sedona.util.UserUtil); otherwise DENIED. Discovery: a socket on 0.0.0.0:<sox port>
// (SO_REUSEADDR) takes "sedona-discover" and the answer "sedona-node <platformId>" leaves from the
// device's own address. On stop every session is told CLOSE. CHoPAN requests on <address>:<chopan port>
// are answered against the same app (ChopanServer).
package sedonadevice;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public final class SedonaDevice
{
  public static void main(String[] args) throws Exception
  {
    int sox = 1876, chopan = 1810;
    ArrayList<String> rest = new ArrayList<>();
    for (int i = 0; i < args.length; ++i)
    {
      if (args[i].equals("-sox") && i + 1 < args.length) sox = Integer.parseInt(args[++i]);
      else if (args[i].equals("-chopan") && i + 1 < args.length) chopan = Integer.parseInt(args[++i]);
      else rest.add(args[i]);
    }
    if (rest.size() != 2)
    {
      System.err.println("usage: SedonaDevice [-sox port] [-chopan port] <loopback address> <app.sax>");
      System.exit(2);
    }
    SedonaDevice d = open(InetAddress.getByName(rest.get(0)), sox, chopan, new File(rest.get(1)).getAbsoluteFile());
    Runtime.getRuntime().addShutdownHook(new Thread(d::close));
    System.out.println("Sedona device " + d);
    d.awaitClose();
  }

  /** Start a device on that loopback address, Sox port and CHoPAN port 1810, serving the app of that .sax file */
  public static SedonaDevice open(InetAddress addr, int soxPort, File appFile) throws Exception
  {
    return open(addr, soxPort, 1810, appFile);
  }

  /** Start a device on that loopback address, Sox port and CHoPAN port, serving the app of that .sax file */
  public static SedonaDevice open(InetAddress addr, int soxPort, int chopanPort, File appFile) throws Exception
  {
    if (!addr.isLoopbackAddress()) throw new IllegalArgumentException("loopback addresses only: " + addr);
    return new SedonaDevice(addr, soxPort, chopanPort, new DeviceApp(appFile));
  }

  private SedonaDevice(InetAddress addr, int port, int chopanPort, DeviceApp app) throws Exception
  {
    this.addr = addr;
    this.port = port;
    this.chopanPort = chopanPort;
    this.app = app;
    this.sox = new SoxServer(this, app);
    this.chopan = new ChopanServer(app, sox);
    udp = bind(new InetSocketAddress(addr, port));
    discovery = bind(new InetSocketAddress(port));
    chopanUdp = bind(new InetSocketAddress(addr, chopanPort));
    start(udp, this::receive, "dasp");
    start(discovery, this::discover, "discovery");
    start(chopanUdp, this::chopanRequest, "chopan");
  }

  private static DatagramSocket bind(InetSocketAddress a) throws IOException
  {
    DatagramSocket s = new DatagramSocket(null);
    s.setReuseAddress(true);
    s.bind(a);
    return s;
  }

  private interface Handler { void handle(DatagramPacket p) throws Exception; }

  private void start(DatagramSocket s, Handler h, String name)
  {
    Thread t = new Thread(() ->
    {
      byte[] buf = new byte[4096];
      while (!s.isClosed())
      {
        try
        {
          DatagramPacket p = new DatagramPacket(buf, buf.length);
          s.receive(p);
          h.handle(p);
        }
        catch (Exception e) { if (!s.isClosed()) e.printStackTrace(); }
      }
    }, "SedonaDevice:" + addr.getHostAddress() + ":" + name);
    t.setDaemon(true);
    t.start();
  }

  /** Wait until the device has stopped */
  public synchronized void awaitClose() throws InterruptedException
  {
    while (!udp.isClosed()) wait();
  }

  /** Tell every session CLOSE and stop */
  public synchronized void close()
  {
    if (udp.isClosed()) return;
    notifyAll();
    for (Session s : sessions.values().toArray(new Session[0])) closeSession(s, "device stopped");
    udp.close();
    discovery.close();
    chopanUdp.close();
  }

  /** The app's property as text ("" if missing): a component path from the app ("service/time") and slot */
  public synchronized String get(String path, String slot)
  {
    DeviceApp.Comp c = app.root;
    for (String n : path.isEmpty() ? new String[0] : path.split("/"))
      c = c == null ? null : (DeviceApp.Comp)c.getChild(n);
    return app.text(c, slot);
  }

  /** While set, every datagram is dropped unanswered (a hung device: requests time out) */
  public void setSilent(boolean silent) { this.silent = silent; }

  /** The device's clock, in Java milliseconds */
  public long clockMillis() { return app.clockMillis(); }

  public String toString()
  {
    return addr.getHostAddress() + ":" + port + " app " + app.file + " platform " + platformId() +
      " chopan port " + chopanPort;
  }

  String platformId() { return app.text(app.find("sys::PlatformService"), "platformId"); }

////////////////////////////////////////////////////////////////
// DASP
////////////////////////////////////////////////////////////////

  static final int HELLO = 1, WELCOME = 2, DENIED = 3, DATA = 4, CLOSE = 5;

  /** A session with a client: the client's address, port and id; ours is the key in sessions */
  static final class Session
  {
    InetAddress addr;
    int port, clientId, id;
    String user;
    final HashMap<Integer, Integer> subs = new HashMap<>();  // component id -> subscription mask
    byte[] lastRequest, lastReply;
  }

  private synchronized void receive(DatagramPacket p) throws Exception
  {
    byte[] d = p.getData();
    int len = p.getLength();
    if (len < 3 || silent) return;
    int id = ((d[1] & 0xff) << 8) | (d[2] & 0xff);
    if (d[0] == HELLO) { hello(p, id, d, len); return; }
    Session s = sessions.get(id);
    if (s == null || !s.addr.equals(p.getAddress()) || s.port != p.getPort()) return;
    if (d[0] == DATA)
    {
      byte[] payload = new byte[len - 3];
      System.arraycopy(d, 3, payload, 0, payload.length);
      sox.receive(s, payload);
    }
    else if (d[0] == CLOSE) sessions.remove(id);
  }

  private void hello(DatagramPacket p, int clientId, byte[] d, int len) throws IOException
  {
    int end = 3;
    while (end < len && d[end] != 0) end++;
    String user = new String(d, 3, end - 3, StandardCharsets.UTF_8);
    byte[] cred = new byte[Math.max(0, len - end - 1)];
    System.arraycopy(d, Math.min(end + 1, len), cred, 0, cred.length);
    for (Session s : sessions.values())  // a repeated HELLO gets the same WELCOME
      if (s.addr.equals(p.getAddress()) && s.port == p.getPort() && s.clientId == clientId)
      {
        send(s.addr, s.port, WELCOME, clientId, new byte[] { (byte)(s.id >> 8), (byte)s.id });
        return;
      }
    if (app.user(user, cred) == null)
    {
      send(p.getAddress(), p.getPort(), DENIED, clientId, "bad credentials\0".getBytes(StandardCharsets.UTF_8));
      return;
    }
    Session s = new Session();
    s.addr = p.getAddress();
    s.port = p.getPort();
    s.clientId = clientId;
    s.user = user;
    do nextId = (nextId + 1) & 0xffff; while (nextId == 0 || sessions.containsKey(nextId));
    s.id = nextId;
    sessions.put(s.id, s);
    send(s.addr, s.port, WELCOME, clientId, new byte[] { (byte)(s.id >> 8), (byte)s.id });
  }

  /** Send a Sox message on the session */
  void send(Session s, byte[] payload, int len) throws IOException
  {
    byte[] b = new byte[len];
    System.arraycopy(payload, 0, b, 0, len);
    send(s.addr, s.port, DATA, s.clientId, b);
  }

  private void closeSession(Session s, String cause)
  {
    sessions.remove(s.id);
    try { send(s.addr, s.port, CLOSE, s.clientId, (cause + "\0").getBytes(StandardCharsets.UTF_8)); }
    catch (IOException e) { }
  }

  private void send(InetAddress to, int toPort, int kind, int id, byte[] body) throws IOException
  {
    byte[] b = new byte[body.length + 3];
    b[0] = (byte)kind;
    b[1] = (byte)(id >> 8);
    b[2] = (byte)id;
    System.arraycopy(body, 0, b, 3, body.length);
    udp.send(new DatagramPacket(b, b.length, to, toPort));
  }

  Session[] sessions() { return sessions.values().toArray(new Session[0]); }

////////////////////////////////////////////////////////////////
// CHoPAN
////////////////////////////////////////////////////////////////

  private synchronized void chopanRequest(DatagramPacket p) throws IOException
  {
    if (silent) return;
    byte[] reply = chopan.receive(p.getData(), p.getLength());
    chopanUdp.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
  }

////////////////////////////////////////////////////////////////
// Discovery
////////////////////////////////////////////////////////////////

  private void discover(DatagramPacket p) throws IOException
  {
    String req = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
    if (!req.equals("sedona-discover") || !p.getAddress().isLoopbackAddress()) return;
    String platformId;
    synchronized (this) { platformId = platformId(); }
    byte[] b = ("sedona-node " + platformId).getBytes(StandardCharsets.UTF_8);
    udp.send(new DatagramPacket(b, b.length, p.getAddress(), p.getPort()));  // from the device's own address
  }

  final InetAddress addr;
  final int port;
  final DeviceApp app;
  private final SoxServer sox;
  private final DatagramSocket udp;
  private final DatagramSocket discovery;
  private final ChopanServer chopan;
  private final DatagramSocket chopanUdp;
  private final int chopanPort;
  private final HashMap<Integer, Session> sessions = new HashMap<>();
  private int nextId;
  private volatile boolean silent;
}
