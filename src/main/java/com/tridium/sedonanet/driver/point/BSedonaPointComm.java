/*
 * Defines the fixed set of ways a Sedona point exchanges values: SOX events, Chopan, or SOX
 * polling. Each option is a singleton made by the private constructor, and the make methods
 * resolve an ordinal or tag back to those same objects.
 */
package com.tridium.sedonanet.driver.point;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Sedona point communication configuration options
 */
public final class BSedonaPointComm extends BFrozenEnum {

  ///////////////////////////////////////////////////////////////////////////
  // Point Communication Types
  ///////////////////////////////////////////////////////////////////////////

  public static final int SOX_EVENT = 0;
  public static final int CHOPAN    = 1;
  public static final int SOX_POLLED = 2;

  public static final BSedonaPointComm soxEvent  = new BSedonaPointComm(SOX_EVENT);
  public static final BSedonaPointComm chopan    = new BSedonaPointComm(CHOPAN);
  public static final BSedonaPointComm soxPolled = new BSedonaPointComm(SOX_POLLED);

  /**
   * New configurations start as soxEvent, ordinal 0.
   */
  public static final BSedonaPointComm DEFAULT = soxEvent;

  public static final BSedonaPointComm make(int ordinal)
  {
    // soxEvent only serves as a handle to the range that all three values share, so make(2)
    // returns soxPolled.
    return (BSedonaPointComm)soxEvent.getRange().get(ordinal, false);
  }

  public static final BSedonaPointComm make(String tag)
  {
    // Resolves a tag such as chopan to its shared singleton rather than building a new instance.
    return (BSedonaPointComm)soxEvent.getRange().get(tag);
  }

  public final Type getType() { return TYPE; }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //////////////////////////////////////////////////////////////////////////
  // Constructor
  //////////////////////////////////////////////////////////////////////////

  private BSedonaPointComm(int ordinal) { super(ordinal); }

  //////////////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaPointComm.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
