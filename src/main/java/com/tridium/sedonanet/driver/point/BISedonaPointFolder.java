package com.tridium.sedonanet.driver.point;

import javax.baja.driver.point.BIPointFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BISedonaPointFolder flags point folders that hold Sedona driver points.
 */
public interface BISedonaPointFolder
  extends BIPointFolder
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public static final Type TYPE = Sys.loadType(BISedonaPointFolder.class);

}
