// Stand-in for nsedona's com.tridium.nsedona.sox.SoxSubscribeCallbacks: ends the device subscriptions
// of components of a BSoxSpace (tree, config and runtime: mask 7).
package com.tridium.nsedona.sox;

import com.tridium.nsedona.sys.BSedonaComponent;

import javax.baja.sys.BComponent;

import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

public class SoxSubscribeCallbacks
{
  public SoxSubscribeCallbacks(BSoxSpace space) { this.space = space; }

  public synchronized void unsubscribe(BComponent[] list)
  {
    SoxClient client = space.getSoxClient();
    if (client == null || client.isClosed()) return;
    for (int i = 0; i < list.length; i++)
    {
      if (!(list[i] instanceof BSedonaComponent)) continue;
      Object s = ((BSedonaComponent)list[i]).s();
      if (!(s instanceof SoxComponent)) continue;
      try { client.unsubscribe((SoxComponent)s, 7); }
      catch (Exception e) { }
    }
  }

  protected final BSoxSpace space;
}
