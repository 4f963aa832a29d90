// Stand-in for nsedona's com.tridium.nsedona.pan.IPanGraph: what a PAN network loads itself into.
package com.tridium.nsedona.pan;

public interface IPanGraph
{
  public void setPanRoot(BPanNode root);

  public void addLink(BPanNode from, BPanNode to, BPanLink linkData);
}
