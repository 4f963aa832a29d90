// Stand-in for nsedona's com.tridium.nsedona.sox.BSoxSession: only its spy of a DASP session.
package com.tridium.nsedona.sox;

import javax.baja.spy.SpyWriter;

import sedona.dasp.DaspSession;

public final class BSoxSession
{
  private BSoxSession() { }

  /** Write the state of a DASP session to a spy page */
  public static void spy(SpyWriter out, DaspSession dasp)
  {
    out.startProps("DaspSession");
    out.prop("session", dasp.toString());
    out.prop("isClosed", dasp.isClosed());
    if (dasp.isClosed()) out.prop("closeCause", dasp.closeCause());
    out.prop("traceSend", dasp.traceSend);
    out.prop("traceReceive", dasp.traceReceive);
    out.endProps();
  }
}
