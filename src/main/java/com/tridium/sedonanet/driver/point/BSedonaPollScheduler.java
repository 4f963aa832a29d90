/*
 * Polls Sedona poll groups and proxy extensions, each only while its network reports steady state.
 * Failures are handled per item. A proxy that is not running, or an item whose class does not
 * match, is unsubscribed, while other errors are printed and polling continues. subscribe and
 * unsubscribe ignore null.
 */
package com.tridium.sedonanet.driver.point;

import javax.baja.driver.util.BIPollable;
import javax.baja.driver.util.BPollScheduler;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSedonaPollScheduler extends BPollScheduler {

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Type TYPE = Sys.loadType(BSedonaPollScheduler.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }


////////////////////////////////////////////////////////////////
// Poll Methods
////////////////////////////////////////////////////////////////

  @Override
  public void doPoll(BIPollable bip)
  {
    // Declared outside the try so the NotRunningException handler can tell whether the failing
    // item was a proxy; for a poll group it stays null and the group stays subscribed.
    BSedonaProxyExt pointProxy = null;
    try
    {
      if (bip instanceof BPollGroup)
      {
        // A network not at steady state only skips this round without unsubscribing, so the group
        // is polled again on a later cycle.
        if (((BPollGroup)bip).device.getSedonaNetwork().atNetworkSteadyState())
          ((BPollGroup)bip).doPoll();
      }
      else if (bip instanceof BSedonaProxyExt)
      {
        pointProxy = (BSedonaProxyExt)bip;
        if (pointProxy.getSedonaNetwork().atNetworkSteadyState())
          pointProxy.doPoll();
      }
    }
    catch (NotRunningException nre)
    {
      // unsubscribe the proxy ext that is not running
      if (pointProxy != null) unsubscribe(pointProxy);
    }
    catch (ClassCastException cce)
    {
      // Removes the item whatever its kind, poll groups included.
      unsubscribe(bip);
    }
    catch (Throwable t)
    {
      // report any other failure and keep polling
      System.out.println("Sedona Poll::" + t);
    }
  }

////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////

  @Override
  public void subscribe(BIPollable subscription)
  {
    // Null is dropped before it reaches the base scheduler.
    if (subscription == null)
      return;
    super.subscribe(subscription);
  }

  @Override
  public boolean unsubscribe(BIPollable subscription)
  {
    // Null reports false, as when nothing is removed.
    if (subscription == null)
      return false;
    return super.unsubscribe(subscription);
  }

}
