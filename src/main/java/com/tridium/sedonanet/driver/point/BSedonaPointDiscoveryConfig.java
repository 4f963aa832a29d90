package com.tridium.sedonanet.driver.point;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Sedona point discovery config options
 */
public class BSedonaPointDiscoveryConfig extends BStruct {

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "discoveryType"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code discoveryType} property.
   * @see #getDiscoveryType
   * @see #setDiscoveryType
   */
  public static final Property discoveryType = newProperty(0, BSedonaPointDiscoveryType.DEFAULT, null);

  /**
   * Get the {@code discoveryType} property.
   * @see #discoveryType
   */
  public BSedonaPointDiscoveryType getDiscoveryType() { return (BSedonaPointDiscoveryType)get(discoveryType); }

  /**
   * Set the {@code discoveryType} property.
   * @see #discoveryType
   */
  public void setDiscoveryType(BSedonaPointDiscoveryType v) { set(discoveryType, v, null); }

////////////////////////////////////////////////////////////////
// Property "appFileOrd"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code appFileOrd} property.
   * @see #getAppFileOrd
   * @see #setAppFileOrd
   */
  public static final Property appFileOrd = newProperty(Flags.READONLY, BOrd.DEFAULT, BFacets.make("targetType", "baja:IFile"));

  /**
   * Get the {@code appFileOrd} property.
   * @see #appFileOrd
   */
  public BOrd getAppFileOrd() { return (BOrd)get(appFileOrd); }

  /**
   * Set the {@code appFileOrd} property.
   * @see #appFileOrd
   */
  public void setAppFileOrd(BOrd v) { set(appFileOrd, v, null); }

////////////////////////////////////////////////////////////////
// Property "stationOffline"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code stationOffline} property.
   * @see #getStationOffline
   * @see #setStationOffline
   */
  public static final Property stationOffline = newProperty(Flags.READONLY, false, null);

  /**
   * Get the {@code stationOffline} property.
   * @see #stationOffline
   */
  public boolean getStationOffline() { return getBoolean(stationOffline); }

  /**
   * Set the {@code stationOffline} property.
   * @see #stationOffline
   */
  public void setStationOffline(boolean v) { setBoolean(stationOffline, v, null); }

////////////////////////////////////////////////////////////////
// Property "deviceStatus"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code deviceStatus} property.
   * @see #getDeviceStatus
   * @see #setDeviceStatus
   */
  public static final Property deviceStatus = newProperty(Flags.READONLY | Flags.HIDDEN, BStatus.DEFAULT, null);

  /**
   * Get the {@code deviceStatus} property.
   * @see #deviceStatus
   */
  public BStatus getDeviceStatus() { return (BStatus)get(deviceStatus); }

  /**
   * Set the {@code deviceStatus} property.
   * @see #deviceStatus
   */
  public void setDeviceStatus(BStatus v) { set(deviceStatus, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaPointDiscoveryConfig.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * Return the type this object.
   */
  @Override
  public Type getType()
  {
    return TYPE;
  }

  /**
   * No-argument form leaves discoveryType at online, appFileOrd at the default ord, stationOffline
   * false and deviceStatus at the default status. The read-only fields are meant to be filled by
   * doConfigurePointDiscovery rather than by the caller.
   */
  public BSedonaPointDiscoveryConfig()
  {
  }

  /**
   * Only the discovery type is set. doConfigurePointDiscovery may still override it to fromApp
   * when the station is offline or the device status is not valid, so the value given here is a
   * request, not a guarantee.
   */
  public BSedonaPointDiscoveryConfig(BSedonaPointDiscoveryType dt)
  {
    setDiscoveryType(dt);
  }

}
