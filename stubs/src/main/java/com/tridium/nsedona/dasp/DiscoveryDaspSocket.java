// Stand-in for nsedona's com.tridium.nsedona.dasp.DiscoveryDaspSocket: a UDP socket that finds
// Sedona devices. It offers the loopback interface only; discover() broadcasts one datagram to
// 127.255.255.255 on the target port, and a receive thread collects the answers.
// Datagrams (UTF-8 text): request "sedona-discover"; answer "sedona-node <platformId>".
package com.tridium.nsedona.dasp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import sedona.dasp.DaspSocketInterface;
import sedona.dasp.DiscoveredNode;

public class DiscoveryDaspSocket
{
  /** Open the discovery socket on a local port of the loopback interface */
  public static DiscoveryDaspSocket openForDiscovery(int port) throws Exception
  {
    return new DiscoveryDaspSocket(port);
  }

  private DiscoveryDaspSocket(int port) throws Exception
  {
    socket = new DatagramSocket(null);
    socket.setReuseAddress(true);
    socket.setBroadcast(true);
    socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    Thread receiver = new Thread(this::receiveLoop, "DiscoveryDaspSocket:" + port);
    receiver.setDaemon(true);
    receiver.start();
  }

  /** The interfaces discovery may use: the loopback interface only */
  public DaspSocketInterface[] interfaces() throws Exception
  {
    InetAddress lo = InetAddress.getByName("127.0.0.1");
    NetworkInterface ni = NetworkInterface.getByInetAddress(lo);
    String name = ni != null ? ni.getName() : "lo";
    return new DaspSocketInterface[] { new HostDaspSocketInterface(name, lo.getHostAddress(), false) };
  }

  /** Broadcast a discovery request from the interface with the given ip to the target port */
  public void discover(String ip, int port, boolean ipv6) throws Exception
  {
    if (ipv6 || !InetAddress.getByName(ip).isLoopbackAddress())
      throw new IllegalArgumentException("discovery uses the loopback interface only: " + ip);
    targetPort = port;
    byte[] req = REQUEST.getBytes(StandardCharsets.UTF_8);
    socket.send(new DatagramPacket(req, req.length, InetAddress.getByName("127.255.255.255"), port));
  }

  public int getTargetPort() { return targetPort; }

  /** The devices that answered so far */
  public DiscoveredNode[] getDiscovered()
  {
    synchronized (discovered) { return discovered.values().toArray(new DiscoveredNode[0]); }
  }

  public void close()
  {
    socket.close();
  }

  private void receiveLoop()
  {
    byte[] buf = new byte[1024];
    while (!socket.isClosed())
    {
      try
      {
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        socket.receive(p);
        String s = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
        if (!s.startsWith(ANSWER)) continue;
        String platformId = s.substring(ANSWER.length()).trim();
        synchronized (discovered)
        {
          discovered.put(p.getAddress(), new DiscoveredNode(p.getAddress(), platformId));
        }
      }
      catch (Exception e)
      {
        if (socket.isClosed()) return;
      }
    }
  }

  static final String REQUEST = "sedona-discover";
  static final String ANSWER = "sedona-node ";

  private final DatagramSocket socket;
  private final LinkedHashMap<InetAddress, DiscoveredNode> discovered = new LinkedHashMap<>();
  private int targetPort = 1876;
}
