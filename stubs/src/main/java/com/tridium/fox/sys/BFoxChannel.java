// Stand-in for Niagara's com.tridium.fox.sys.BFoxChannel: one named channel of a Fox connection.
// Both ends of a session hold a copy of each registered channel; in one process a request goes
// straight to the peer channel's process(), and a circuit is a pair of piped streams served by
// the peer's circuitOpened() on a thread of its own.
package com.tridium.fox.sys;

import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.baja.log.Log;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BFoxChannel extends BComponent
{
  public BFoxChannel(String name) { this.channelName = name; }

////////////////////////////////////////////////////////////////
// Serving the peer
////////////////////////////////////////////////////////////////

  /** Answer a request of the peer */
  public FoxResponse process(FoxRequest req) throws Throwable
  {
    throw new InvalidCommandException(req.command);
  }

  /** Serve a circuit the peer opened */
  public void circuitOpened(FoxCircuit circuit) throws Throwable
  {
    throw new InvalidCommandException(circuit.command);
  }

  /** The session this channel belongs to was closed */
  public void sessionClosed(Throwable cause) throws Exception { }

////////////////////////////////////////////////////////////////
// Calling the peer
////////////////////////////////////////////////////////////////

  public FoxRequest makeRequest(String command) { return new FoxRequest(command); }

  /** Send a request to the peer channel and wait for its response */
  public FoxResponse sendSync(FoxRequest req) throws Exception
  {
    BFoxChannel peer = peer();
    if (isTraceOn()) trace("sendSync " + req.command);
    try
    {
      FoxResponse rsp = peer.process(req);
      return rsp != null ? rsp : new FoxResponse(req);
    }
    catch (Exception | Error e) { throw e; }
    catch (Throwable e) { throw new Exception(e); }
  }

  /** Open a circuit for the command: the peer serves it on its own thread */
  public FoxCircuit openCircuit(String command) throws Exception
  {
    BFoxChannel peer = peer();
    PipedInputStream clientIn = new PipedInputStream(PIPE_SIZE);
    PipedInputStream serverIn = new PipedInputStream(PIPE_SIZE);
    FoxCircuit client = new FoxCircuit(command, clientIn, new PipedOutputStream(serverIn));
    FoxCircuit server = new FoxCircuit(command, serverIn, new PipedOutputStream(clientIn));
    Thread t = new Thread("FoxCircuit:" + getName() + ":" + command)
    {
      public void run()
      {
        try { peer.circuitOpened(server); }
        catch (Throwable e) { log.error("circuit " + command + " on " + getName(), e); }
        finally { server.close(); }
      }
    };
    t.setDaemon(true);
    t.start();
    return client;
  }

////////////////////////////////////////////////////////////////
// Context
////////////////////////////////////////////////////////////////

  /** The space of the station this session reaches */
  public BComponentSpace getSpace() { return connection().space; }

  /** The context of the session's user */
  public Context getSessionContext() { return connection().cx; }

  public boolean isTraceOn() { return log.isTraceOn(); }
  public void trace(String msg) { log.trace(channelName + ": " + msg); }

  private BFoxConnection connection()
  {
    BFoxConnection c = getParent() instanceof BFoxChannelRegistry ? ((BFoxChannelRegistry)getParent()).connection : null;
    if (c == null) throw new IllegalStateException("fox channel " + channelName + " is not in a connection");
    return c;
  }

  private BFoxChannel peer() throws IOException
  {
    BFoxConnection c = connection();
    if (c.closed) throw new IOException("fox session closed");
    BFoxChannel peer = (BFoxChannel)c.peer.getChannels().get(getName());
    if (peer == null) throw new IOException("peer has no fox channel " + getName());
    return peer;
  }

  public static final Type TYPE = Sys.loadType(BFoxChannel.class);
  public Type getType() { return TYPE; }

  private static final Log log = Log.getLog("fox");
  private static final int PIPE_SIZE = 64 * 1024;
  private final String channelName;
}
