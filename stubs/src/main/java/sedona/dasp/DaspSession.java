// Stand-in for the Sedona Framework's sedona.dasp.DaspSession: one session of a DaspSocket with a device.
package sedona.dasp;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class DaspSession
{
  static final int CONNECTING = 0, OPEN = 1, CLOSED = 2;

  /** Told when the session closes, for any reason */
  public interface Listener
  {
    void daspSessionClosed(DaspSession s);
  }

  /**
   * Takes the messages of one session. A session with a receiver gets its messages handed to it on the
   * socket's receive thread (they do not go to DaspSocket.receive): one socket can carry sessions of
   * several independent clients.
   */
  public interface Receiver
  {
    void daspReceived(DaspMessage m);
  }

  DaspSession(DaspSocket socket, int id, InetAddress addr, int port)
  {
    this.socket = socket;
    this.id = id;
    this.addr = addr;
    this.port = port;
  }

  /** The device's id of this session */
  public int remoteId() { return remoteId; }

  public boolean isClosed() { return state == CLOSED; }

  /** Why the session closed, or null while open */
  public String closeCause() { return closeCause; }

  /** Send one message (a datagram) to the device */
  public void send(byte[] b, int off, int len) throws IOException
  {
    if (state != OPEN) throw new IOException("DASP session closed" + (closeCause != null ? ": " + closeCause : ""));
    byte[] d = new byte[len + 3];
    d[0] = DaspSocket.DATA;
    d[1] = (byte)(remoteId >> 8);
    d[2] = (byte)remoteId;
    System.arraycopy(b, off, d, 3, len);
    if (traceSend) System.out.println("DASP send " + this + " [" + len + "]");
    socket.send(addr, port, d, 0, d.length);
  }

  /** Tell the device and close */
  public void close() { close("closed"); }

  void close(String cause)
  {
    if (state == OPEN)
    {
      byte[] c = cause.getBytes(StandardCharsets.UTF_8);
      byte[] d = new byte[c.length + 4];
      d[0] = DaspSocket.CLOSE;
      d[1] = (byte)(remoteId >> 8);
      d[2] = (byte)remoteId;
      System.arraycopy(c, 0, d, 3, c.length);
      try { socket.send(addr, port, d, 0, d.length); } catch (IOException e) { }
    }
    closed(cause);
  }

  /** Mark closed, leave the socket, tell the listener (once) */
  void closed(String cause)
  {
    synchronized (this)
    {
      if (state == CLOSED) return;
      state = CLOSED;
      closeCause = cause;
      notifyAll();
    }
    socket.remove(this);
    Listener l = listener;
    if (l != null) l.daspSessionClosed(this);
  }

  public String toString()
  {
    return "DaspSession[" + id + "->" + addr.getHostAddress() + ":" + port + "/" + remoteId + "]";
  }

  /** The local id of the session */
  public final int id;
  public Object userData;
  public boolean traceSend;
  public boolean traceReceive;
  public Listener listener;
  /** Set before the session is used: its messages go here instead of DaspSocket.receive */
  public volatile Receiver receiver;

  final DaspSocket socket;
  final InetAddress addr;
  final int port;
  volatile int state = CONNECTING;
  volatile int remoteId = -1;
  volatile String closeCause;
}
