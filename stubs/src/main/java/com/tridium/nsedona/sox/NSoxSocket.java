// Stand-in for nsedona's com.tridium.nsedona.sox.NSoxSocket: the shared DASP socket of this VM
// that makes SoxClients for sessions of their own. Each client's session hands its messages to that
// client alone (DaspSession.Receiver), so clients of the one socket never see each other's replies.
package com.tridium.nsedona.sox;

import java.net.InetAddress;

import sedona.dasp.DaspSocket;
import sedona.sox.SoxClient;

public final class NSoxSocket
{
  /** The shared socket, opened on first use (and again if it was closed) */
  public static synchronized NSoxSocket getDefault() throws Exception
  {
    if (instance == null || instance.socket.isClosed()) instance = new NSoxSocket(DaspSocket.open(-1, null, 13));
    return instance;
  }

  private NSoxSocket(DaspSocket socket) { this.socket = socket; }

  /** A SoxClient over this socket, not yet connected */
  public SoxClient makeSoxClient(InetAddress addr, int port, String user, String pass) throws Exception
  {
    return new SoxClient(socket, addr, port, user, pass);
  }

  private static NSoxSocket instance;
  private final DaspSocket socket;
}
