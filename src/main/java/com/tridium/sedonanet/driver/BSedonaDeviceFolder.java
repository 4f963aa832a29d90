/*
 * Folder type that groups Sedona devices, and may be placed only directly under a Sedona network,
 * another such folder or a network stub.
 */
package com.tridium.sedonanet.driver;

import com.tridium.sedonanet.migrate.BSedonaNetworkStub;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Folder for organizing Sedona devices within a Sedona network.
 */
public class BSedonaDeviceFolder extends BSedonaBaseDeviceFolder
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaDeviceFolder.class);
  
  /**
   * Compares exact types, so a subclass of any of the three allowed parents is rejected.
   */
  public boolean isParentLegal(BComponent parent)
  {
    Type t = parent.getType();
    return t == BSedonaNetwork.TYPE || t == BSedonaDeviceFolder.TYPE || t == BSedonaNetworkStub.TYPE;
  }
}
