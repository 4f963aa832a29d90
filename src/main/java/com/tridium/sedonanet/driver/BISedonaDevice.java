package com.tridium.sedonanet.driver;

import com.tridium.sedonanet.soxgw.BSoxDeviceGateway;

import javax.baja.nav.BINavNode;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.sox.SoxClient;

/**
 * BISedonaDevice provides the necessary support for using the SOX protocol over IP networks.
 * Classes that implement BISedonaDevice must alter the behavior of makeSoxClient() based
 * on the current configuration (e.g. whether or not an address is specified in the config,
 * or whether web discovery was used to obtain an address).
 *
 * @see com.tridium.sedonanet.driver.BSedonaBaseDevice
 */
public interface BISedonaDevice
  extends BInterface, BINavNode, BIDeviceSoxPlatform
{
  /**
   * Get the SOX address of this device.
   */
  public BSedonaAddress getAddress();

  /**
   * Make the correct sox client for this device.  This may need to be customized
   * depending on the which address mode (manual/automatic) the device is configured
   * to use.  The SoxClient should be created, but not opened or associated with a
   * network.
   */
  public SoxClient makeSoxClient()
    throws Exception;

  /**
   * Called when the given session of this device has been closed.
   */
  public void sessionClosed(DevicePlatformSession session);

  /**
   * Get the device's SoxDeviceGateway.
   */
  public BSoxDeviceGateway getSoxGateway();


  /**
   * The module target implemented by {@link BISedonaDevice}.
   */
  @SuppressWarnings({"squid:S1214"})
  public final static Type TYPE = Sys.loadType(BISedonaDevice.class);
}
