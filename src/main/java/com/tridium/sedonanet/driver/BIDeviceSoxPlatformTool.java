package com.tridium.sedonanet.driver;

import com.tridium.sedonaProvisioning.BISoxPlatformTool;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Sedona interface implemented by SoxPlatformTools and contains specific functionality
 * for interrogating whether a tool is appropriate to work on a device.
 */
public interface BIDeviceSoxPlatformTool
    extends BISoxPlatformTool
{
  /**
   * Use this method to determine whether this tool is appropriate for use with the
   * given device.
   *
   * @param platform the platform to determine appropriateness with.
   * @return true if the tool is appropriate.
   */
  public boolean isToolForDevice(BSedonaBaseDevice platform);

  /**
   * The module target implemented by {@link BIDeviceSoxPlatformTool}.
   */
  @SuppressWarnings({"squid:S1214"})
  public final static Type TYPE = Sys.loadType(BIDeviceSoxPlatformTool.class);
}
