package com.tridium.sedonanet.driver;

import com.tridium.nsedona.sox.SoxPlatformSession;

import sedona.sox.SoxClient;

/**
 * DevicePlatformSession is a SoxPlatformSession which adds notification 
 * of the session to the owning device when the session is closed.
 */
public class DevicePlatformSession
  extends SoxPlatformSession
{
  protected final BISedonaDevice device;
  
  public void close() 
  { 
    // The session is closed before the device is told, so the device only ever sees a closed
    // session.
    super.close();
    device.sessionClosed(this);
  }
  
  public DevicePlatformSession(BISedonaDevice device, SoxClient client)
  {
    super(device, client);
    this.device = device;
  }
  
}
