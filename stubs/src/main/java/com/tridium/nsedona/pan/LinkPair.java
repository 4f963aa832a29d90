// Stand-in for nsedona's com.tridium.nsedona.pan.LinkPair: the two directions of a link between two nodes.
package com.tridium.nsedona.pan;

public class LinkPair
{
  public LinkPair(BPanNode a, BPanNode b, BPanLink aTob, BPanLink bToa)
  {
    this.a = a;
    this.b = b;
    this.aTob = aTob;
    this.bToa = bToa;
  }

  /** The weaker signal of the directions that carry link data; 0 when neither does */
  public int getSignalStrength()
  {
    boolean ab = aTob != null && !aTob.getIgnoreLinkData();
    boolean ba = bToa != null && !bToa.getIgnoreLinkData();
    if (ab && ba) return Math.min(aTob.getSignalStrength(), bToa.getSignalStrength());
    if (ab) return aTob.getSignalStrength();
    if (ba) return bToa.getSignalStrength();
    return 0;
  }

  public final BPanNode a, b;
  public final BPanLink aTob, bToa;
}
