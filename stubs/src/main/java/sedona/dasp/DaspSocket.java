// Stand-in for the Sedona Framework's sedona.dasp.DaspSocket: a UDP socket carrying DASP sessions.
// Only loopback addresses are used: the socket binds to the loopback address and connects to loopback
// peers only. Datagrams (big-endian, strings end in 0):
//   HELLO   1 [clientId u2] [username str] [SHA-1 of "username:password", 20 bytes]
//   WELCOME 2 [clientId u2] [serverId u2]
//   DENIED  3 [clientId u2] [reason str]
//   DATA    4 [recipient's session id u2] [payload]
//   CLOSE   5 [recipient's session id u2] [cause str]
// The station side only connects out: a HELLO it receives is answered with DENIED. A session's DATA goes
// to its DaspSession.Receiver if it has one (each SoxClient of a shared socket), else to receive().
package sedona.dasp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedList;

import sedona.util.UserUtil;

public class DaspSocket
{
  static final int HELLO = 1, WELCOME = 2, DENIED = 3, DATA = 4, CLOSE = 5;

  /**
   * Open a socket on that UDP port of the loopback address (-1: any free port). The station side
   * accepts no sessions: acceptor is null. idealMax is the ideal number of messages in flight.
   */
  public static DaspSocket open(int port, Object acceptor, int idealMax) throws IOException
  {
    DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port < 0 ? 0 : port));
    return new DaspSocket(udp);
  }

  /** A socket over that open UDP socket; starts its receive thread */
  protected DaspSocket(DatagramSocket udp)
  {
    this.udp = udp;
    reader = new Thread(this::readLoop, "DaspSocket:" + udp.getLocalPort());
    reader.setDaemon(true);
    reader.start();
  }

  public int port() { return udp.getLocalPort(); }
  public boolean isClosed() { return udp.isClosed(); }

  /** Close all sessions and the UDP socket; returns when the receive thread has ended */
  public void close()
  {
    for (DaspSession s : sessions()) s.close("socket closed");
    udp.close();
    if (Thread.currentThread() != reader)
    {
      try { reader.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
  }

  public synchronized DaspSession[] sessions() { return sessions.values().toArray(new DaspSession[0]); }

  public DaspSession connect(InetAddress addr, int port, String username, String password) throws Exception
  {
    return connect(addr, port, username, password, null);
  }

  /**
   * Open a session with the device: HELLO, then WELCOME (or DENIED); tries 3 times, 2 seconds each (the
   * option "dasp.connectTimeout": milliseconds each). No session: DaspException
   */
  public DaspSession connect(InetAddress addr, int port, String username, String password, Hashtable options)
    throws Exception
  {
    return connect(addr, port, username, password, options, null);
  }

  /** Connect a session whose messages go to the receiver (see DaspSession.Receiver; null: to receive()) */
  public DaspSession connect(InetAddress addr, int port, String username, String password, Hashtable options,
    DaspSession.Receiver receiver) throws Exception
  {
    if (!addr.isLoopbackAddress()) throw new IOException("DASP: only loopback addresses are used: " + addr);
    if (isClosed()) throw new IOException("DASP socket is closed");
    DaspSession s;
    synchronized (this)
    {
      int id = nextId;
      while (sessions.containsKey(id) || id == 0) id = (id + 1) & 0xffff;
      nextId = (id + 1) & 0xffff;
      s = new DaspSession(this, id, addr, port);
      s.receiver = receiver;
      sessions.put(id, s);
    }
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(HELLO); b.write(s.id >> 8); b.write(s.id);
    b.write(username.getBytes(StandardCharsets.UTF_8)); b.write(0);
    b.write(UserUtil.credentials(username, password));
    byte[] hello = b.toByteArray();
    Object timeout = options == null ? null : options.get("dasp.connectTimeout");
    long wait = timeout == null ? 2000 : Long.parseLong(timeout.toString());
    synchronized (s)
    {
      for (int i = 0; i < 3 && s.state == DaspSession.CONNECTING; ++i)
      {
        send(addr, port, hello, 0, hello.length);
        s.wait(wait);
      }
    }
    if (s.state == DaspSession.OPEN) return s;
    remove(s);
    s.state = DaspSession.CLOSED;
    throw new DaspException("DASP connect to " + addr.getHostAddress() + ":" + port + " failed: " +
      (s.closeCause != null ? s.closeCause : "no answer"));
  }

  /**
   * The next message of a session without receiver; null after timeout millis (-1: wait until interrupted).
   * A closed socket has no more messages: the call waits the same way, so a receive loop ends on its
   * interrupt.
   */
  public DaspMessage receive(int timeout) throws InterruptedException, IOException
  {
    long end = System.currentTimeMillis() + timeout;
    synchronized (queue)
    {
      while (queue.isEmpty())
      {
        if (timeout < 0) queue.wait();
        else
        {
          long left = end - System.currentTimeMillis();
          if (left <= 0) return null;
          queue.wait(left);
        }
      }
      return queue.removeFirst();
    }
  }

////////////////////////////////////////////////////////////////
// Internals
////////////////////////////////////////////////////////////////

  void send(InetAddress addr, int port, byte[] b, int off, int len) throws IOException
  {
    udp.send(new DatagramPacket(b, off, len, addr, port));
  }

  synchronized void remove(DaspSession s) { sessions.remove(s.id); }

  private void readLoop()
  {
    byte[] buf = new byte[65536];
    while (!udp.isClosed())
    {
      try
      {
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        udp.receive(p);
        dispatch(p);
      }
      catch (Exception e)
      {
        if (!udp.isClosed()) e.printStackTrace();
      }
    }
  }

  private void dispatch(DatagramPacket p) throws IOException
  {
    byte[] d = p.getData();
    int len = p.getLength();
    if (len < 3) return;
    int kind = d[0] & 0xff;
    int id = ((d[1] & 0xff) << 8) | (d[2] & 0xff);
    if (kind == HELLO)
    {
      byte[] no = { DENIED, d[1], d[2], 'n', 'o', 't', ' ', 'a', 'c', 'c', 'e', 'p', 't', 'i', 'n', 'g', 0 };
      send(p.getAddress(), p.getPort(), no, 0, no.length);
      return;
    }
    DaspSession s;
    synchronized (this) { s = sessions.get(id); }
    if (s == null || !s.addr.equals(p.getAddress()) || s.port != p.getPort()) return;
    switch (kind)
    {
      case WELCOME:
        if (len < 5) return;
        synchronized (s)
        {
          s.remoteId = ((d[3] & 0xff) << 8) | (d[4] & 0xff);
          s.state = DaspSession.OPEN;
          s.notifyAll();
        }
        break;
      case DENIED:
        synchronized (s)
        {
          s.closeCause = "denied: " + str(d, 3, len);
          s.state = DaspSession.CLOSED;
          s.notifyAll();
        }
        break;
      case DATA:
        if (s.state != DaspSession.OPEN) return;
        byte[] payload = new byte[len - 3];
        System.arraycopy(d, 3, payload, 0, payload.length);
        if (s.traceReceive) System.out.println("DASP recv " + s + " [" + payload.length + "]");
        DaspSession.Receiver r = s.receiver;
        if (r != null)
        {
          try { r.daspReceived(new DaspMessage(s, payload)); }
          catch (RuntimeException e) { e.printStackTrace(); }
          break;
        }
        synchronized (queue)
        {
          queue.addLast(new DaspMessage(s, payload));
          queue.notifyAll();
        }
        break;
      case CLOSE:
        s.closed("closed by remote: " + str(d, 3, len));
        break;
    }
  }

  private static String str(byte[] d, int off, int len)
  {
    int end = off;
    while (end < len && d[end] != 0) end++;
    return new String(d, off, end - off, StandardCharsets.UTF_8);
  }

  private final DatagramSocket udp;
  private final Thread reader;
  private final Hashtable<Integer, DaspSession> sessions = new Hashtable<>();
  private final LinkedList<DaspMessage> queue = new LinkedList<>();
  private int nextId = 1;
}
