// Stand-in for nsedona's com.tridium.nsedona.pan.BSignalBars: how many bars a link's signal shows.
package com.tridium.nsedona.pan;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSignalBars extends BFrozenEnum
{
  public static final int ZERO_BARS = 0;
  public static final int ONE_BAR = 1;
  public static final int TWO_BARS = 2;
  public static final int THREE_BARS = 3;
  public static final int FOUR_BARS = 4;

  public static final BSignalBars zeroBars = new BSignalBars(ZERO_BARS);
  public static final BSignalBars oneBar = new BSignalBars(ONE_BAR);
  public static final BSignalBars twoBars = new BSignalBars(TWO_BARS);
  public static final BSignalBars threeBars = new BSignalBars(THREE_BARS);
  public static final BSignalBars fourBars = new BSignalBars(FOUR_BARS);

  private BSignalBars(int ordinal) { super(ordinal); }

  public static final BSignalBars DEFAULT = zeroBars;
  public static final Type TYPE = Sys.loadType(BSignalBars.class);
  public Type getType() { return TYPE; }
}
