// Stand-in for Niagara's com.tridium.fox.sys.BFoxSession: a Workbench-to-station Fox session. Both
// ends live in this process: a client connection and a station connection, each with its own
// copy of the registered channels, wired to each other. The client sees the station through a
// BFoxComponentSpace of proxies.
package com.tridium.fox.sys;

import com.tridium.fox.sys.broker.BFoxComponentSpace;

import javax.baja.log.Log;
import javax.baja.naming.BISession;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFoxSession extends BObject implements BISession
{
  /** Open a session to the station of that space (the host's part) */
  public BFoxSession(BComponentSpace station)
  {
    client = new BFoxConnection(station);
    server = new BFoxConnection(station);
    client.peer = server;
    server.peer = client;
    proxies = new BFoxComponentSpace(this, station);
  }

  /** The station as the client sees it */
  public BFoxComponentSpace getComponentSpace() { return proxies; }

  /** The client end of the session */
  public BFoxConnection getConnection() { return client; }

  /** Close the session: every channel on both ends is told */
  public void close()
  {
    if (client.closed) return;
    client.closed = server.closed = true;
    for (BFoxConnection c : new BFoxConnection[] { client, server })
      for (BObject ch : c.getChannels().getChildComponents())
      {
        try { ((BFoxChannel)ch).sessionClosed(null); }
        catch (Exception e) { Log.getLog("fox").error("sessionClosed", e); }
      }
  }

  /** The throwable as an unchecked exception, for callers that cannot throw */
  public static RuntimeException toException(Throwable e)
  {
    if (e instanceof RuntimeException) return (RuntimeException)e;
    return new BajaRuntimeException(e.toString(), e);
  }

  public static final Type TYPE = Sys.loadType(BFoxSession.class);
  public Type getType() { return TYPE; }

  private final BFoxConnection client;
  private final BFoxConnection server;
  private final BFoxComponentSpace proxies;
}
