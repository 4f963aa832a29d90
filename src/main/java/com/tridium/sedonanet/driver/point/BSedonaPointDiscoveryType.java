/*
 * Enumerates the two point discovery modes, online or from the app file, as frozen-enum
 * singletons. The make methods resolve an ordinal or tag to them, and isOnline tests identity.
 * BSedonaPointDeviceExt.doConfigurePointDiscovery switches a config to fromApp when the station is
 * offline or the device status is not valid.
 */
package com.tridium.sedonanet.driver.point;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Sedona point discovery modes
 */
public final class BSedonaPointDiscoveryType extends BFrozenEnum {

  ///////////////////////////////////////////////////////////////////////////
  // Point Discovery Types
  ///////////////////////////////////////////////////////////////////////////

  public static final int ONLINE                = 0;
  public static final int FROM_APP              = 1;

  public static final BSedonaPointDiscoveryType online      = new BSedonaPointDiscoveryType(ONLINE);
  public static final BSedonaPointDiscoveryType fromApp     = new BSedonaPointDiscoveryType(FROM_APP);

  /**
   * online is the default, so a new BSedonaPointDiscoveryConfig targets the live device unless
   * something sets it otherwise.
   */
  public static final BSedonaPointDiscoveryType DEFAULT = online;

  public static final BSedonaPointDiscoveryType make(int ordinal)
  {
    // online only reaches the shared range; make(1) yields fromApp.
    return (BSedonaPointDiscoveryType)online.getRange().get(ordinal, false);
  }

  public static final BSedonaPointDiscoveryType make(String tag)
  {
    return (BSedonaPointDiscoveryType)online.getRange().get(tag);
  }

  /**
   * Comparing references works because the constructor is private and both make methods hand back
   * the two static instances.
   */
  public final boolean isOnline() { return this == online; }

  public final Type getType() { return TYPE; }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //////////////////////////////////////////////////////////////////////////
  // Constructor
  //////////////////////////////////////////////////////////////////////////

  private BSedonaPointDiscoveryType(int ordinal) { super(ordinal); }

  //////////////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaPointDiscoveryType.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
