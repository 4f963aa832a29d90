// Stand-in for nsedona's com.tridium.nsedona.sox.SoxTrapCallbacks: runs the actions invoked on
// components of a BSoxSpace on the device.
package com.tridium.nsedona.sox;

import javax.baja.sys.BValue;
import javax.baja.sys.Context;

import sedona.Slot;
import sedona.Value;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

public class SoxTrapCallbacks
{
  public SoxTrapCallbacks(BSoxSpace space) { this.space = space; }

  /** Invoke an action of a Sedona component on the device */
  protected BValue invoke(SoxComponent target, Slot action, Value arg, Context cx)
  {
    try { space.getSoxClient().invoke(target, action, arg); }
    catch (Exception e) { throw new RuntimeException("cannot invoke " + action.name + ": " + e, e); }
    return null;
  }

  /** True for the actions after which the device drops its connections (restart, reboot, quit) */
  public boolean isTerminator(Slot action)
  {
    String n = action.name;
    return n.equals("restart") || n.equals("reboot") || n.equals("quit");
  }

  /** Invokes an action that ends the connection, then closes the client */
  public static class ForceDisconnectAction extends Thread
  {
    public ForceDisconnectAction(SoxClient client, SoxComponent target, Slot action, Value arg)
    {
      super("SoxForceDisconnect:" + action.name);
      this.client = client;
      this.target = target;
      this.action = action;
      this.arg = arg;
    }

    public void run()
    {
      try { client.invoke(target, action, arg); }
      catch (Exception e) { }
      finally { if (!client.isClosed()) client.close(); }
    }

    private final SoxClient client;
    private final SoxComponent target;
    private final Slot action;
    private final Value arg;
  }

  protected final BSoxSpace space;
}
