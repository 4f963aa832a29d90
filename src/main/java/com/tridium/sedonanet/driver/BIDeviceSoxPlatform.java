/*
 * A Baja interface that joins BISoxPlatform with access to the BDevice the platform belongs to.
 */
package com.tridium.sedonanet.driver;

import com.tridium.nsedona.sox.BISoxPlatform;

import javax.baja.driver.BDevice;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIDeviceSoxPlatform
  extends BInterface, BISoxPlatform
{
  public static final Type TYPE = Sys.loadType(BIDeviceSoxPlatform.class);

  public BDevice getDevice();

}
