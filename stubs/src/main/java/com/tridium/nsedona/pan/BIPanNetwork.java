// Stand-in for nsedona's com.tridium.nsedona.pan.BIPanNetwork: a network that can show itself as a PAN graph.
package com.tridium.nsedona.pan;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIPanNetwork extends BInterface
{
  /** Load this network's nodes, links and root into the graph */
  public void loadPanGraph(IPanGraph graph);

  /** The signal bars to show for a link's signal strength */
  public BSignalBars getSignalBars(int signalStrength);

  public static final Type TYPE = Sys.loadType(BIPanNetwork.class);
}
