// Stand-in for Niagara's com.tridium.sys.transfer.TransferStrategy: here only where a mark lives.
package com.tridium.sys.transfer;

import javax.baja.space.BSpace;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;

public class TransferStrategy
{
  /** The space of the marked components (of the first one), or null */
  public static BSpace toSpace(Mark mark)
  {
    for (int i=0; i<mark.size(); ++i)
      if (mark.getValue(i) instanceof BComponent) return ((BComponent)mark.getValue(i)).getComponentSpace();
    return null;
  }
}
