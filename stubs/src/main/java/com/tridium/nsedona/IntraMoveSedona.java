// Stand-in for nsedona's com.tridium.nsedona.IntraMoveSedona: the move of components within one
// Sedona space (the space hands it out for its move operations).
package com.tridium.nsedona;

import com.tridium.nsedona.sys.BISedonaSpace;

public class IntraMoveSedona
{
  public IntraMoveSedona(BISedonaSpace space) { this.space = space; }

  protected final BISedonaSpace space;
}
