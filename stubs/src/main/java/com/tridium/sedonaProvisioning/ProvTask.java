// Stand-in for the provisioning module's com.tridium.sedonaProvisioning.ProvTask: one step of
// provisioning a platform.
package com.tridium.sedonaProvisioning;

public abstract class ProvTask
{
  public abstract void execute(ProvCx cx) throws Exception;
}
