// Stand-in for the provisioning module's com.tridium.sedonaProvisioning.BISoxPlatformTool: a
// workbench tool that works on a Sedona platform (a device).
package com.tridium.sedonaProvisioning;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BISoxPlatformTool extends BInterface
{
  public static final Type TYPE = Sys.loadType(BISoxPlatformTool.class);
}
