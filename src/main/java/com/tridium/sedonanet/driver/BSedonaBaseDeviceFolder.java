package com.tridium.sedonanet.driver;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSedonaBaseDeviceFolder is the base class of Sedona device folders.
 *
 * @see com.tridium.sedonanet.driver.BSedonaBaseDevice
 */
public abstract class BSedonaBaseDeviceFolder
    extends BDeviceFolder
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaBaseDeviceFolder.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public final BSedonaBaseNetwork getSedonaNetwork()
  {
    // This cast assumes that every Sedona device folder sits under a BSedonaBaseNetwork.
    return (BSedonaBaseNetwork) getNetwork();
  }

  @Override
  public void childUnparented(Property property, BValue value, Context context)
  {
    // The framework handles the removal first. Only then is the comm session of a removed Sedona
    // device ended, so no session stays open for a device that has left the tree.
    super.childUnparented(property, value, context);

    if (value instanceof BSedonaBaseDevice)
    {
      getSedonaNetwork().comm().endSession((BSedonaBaseDevice) value);
    }
  }

}
