/*
 * Folder that groups Sedona proxy points under a Sedona device ext. It may only sit directly under
 * a BSedonaPointDeviceExt or another BSedonaPointFolder, so folders can nest to any depth.
 */
package com.tridium.sedonanet.driver.point;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;

import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Sedona Point folder
 */
public class BSedonaPointFolder extends BPointFolder {

  ///////////////////////////////////////////////////////////////////////////
  // Type
  ///////////////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final Type TYPE = Sys.loadType(BSedonaPointFolder.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  ///////////////////////////////////////////////////////////////////////////
  // Access
  ///////////////////////////////////////////////////////////////////////////

  public boolean isParentLegal(BComponent parent)
  {
    // Rejects any other parent, such as a device or a generic folder, when the folder is added or
    // moved.
    return parent instanceof BSedonaPointDeviceExt || parent instanceof BSedonaPointFolder;
  }

  public Type getType()
  {
    return TYPE;
  }

  public final BSedonaBaseNetwork getSedonaNetwork()
  {
    // The cast fails if the nearest network ancestor is not a Sedona network.
    return (BSedonaBaseNetwork)getNetwork();
  }
  public final BSedonaBaseDevice getSedonaDevice()
  {
    // The cast fails if the nearest device ancestor is not a Sedona device.
    return (BSedonaBaseDevice)getDevice();
  }

}
