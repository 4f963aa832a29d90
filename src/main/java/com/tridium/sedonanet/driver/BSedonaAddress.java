package com.tridium.sedonanet.driver;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSedonaAddress holds the ip address and the sox and chopan ports
 * of a Sedona device.
 */
public final class BSedonaAddress
    extends BStruct
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/


  //region Property "ip"

  /**
   * Slot for the {@code ip} property.
   * @see #getIp
   * @see #setIp
   */
  public static final Property ip = newProperty(0, "", null);

  /**
   * Get the {@code ip} property.
   * @see #ip
   */
  public final String getIp() { return getString(ip); }

  /**
   * Set the {@code ip} property.
   * @see #ip
   */
  public final void setIp(String v) { setString(ip, v, null); }

  //endregion Property "ip"

  //region Property "soxPort"

  /**
   * Slot for the {@code soxPort} property.
   * @see #getSoxPort
   * @see #setSoxPort
   */
  public static final Property soxPort = newProperty(0, 1876, null);

  /**
   * Get the {@code soxPort} property.
   * @see #soxPort
   */
  public final int getSoxPort() { return getInt(soxPort); }

  /**
   * Set the {@code soxPort} property.
   * @see #soxPort
   */
  public final void setSoxPort(int v) { setInt(soxPort, v, null); }

  //endregion Property "soxPort"

  //region Property "chopanPort"

  /**
   * Slot for the {@code chopanPort} property.
   * @see #getChopanPort
   * @see #setChopanPort
   */
  public static final Property chopanPort = newProperty(0, 1810, null);

  /**
   * Get the {@code chopanPort} property.
   * @see #chopanPort
   */
  public final int getChopanPort() { return getInt(chopanPort); }

  /**
   * Set the {@code chopanPort} property.
   * @see #chopanPort
   */
  public final void setChopanPort(int v) { setInt(chopanPort, v, null); }

  //endregion Property "chopanPort"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaAddress.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

///////////////////////////////////////////////////////////////
// Utility
///////////////////////////////////////////////////////////////

  @Override
  public String toString(Context cx)
  {
    // Only the ip is shown, so two addresses that differ only in their ports print the same.
    return getIp().toString();
  }

  public String toDebugString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(getIp());
    sb.append(" sox=").append(getSoxPort());
    sb.append(" chopan=").append(getChopanPort());
    return sb.toString();
  }

  /**
   * The resolved address is cached after the first successful lookup. A failed lookup leaves the
   * cache null, so the next call tries to resolve it again.
   */
  public InetAddress getInetAddress()
  {
    if (inet == null)
    {
      try
      {
        inet = InetAddress.getByName(getIp());
      }
      catch (UnknownHostException ua)
      {
        // unresolvable address, leave inet unset
      }
    }
    return inet;
  }

  /**
   * hashKey to correlate addresses.  If several address entries
   * exist in the device list for the same ip and port, this is used
   * to detect the match for discovered nodes.
   */
  public String hashKey() throws Exception
  {
    InetAddress inet = InetAddress.getByName(getIp());
    return inet.getHostAddress() + '_' + Integer.toString(getSoxPort()) +
        '_' + Integer.toString(getChopanPort());
  }

  /**
   * An address is valid when the ip is set and can be resolved.
   */
  public boolean isValid()
  {
    // Both checks are needed. An ip equal to its default counts as unset even if it resolves, and
    // a set ip that does not resolve also counts as invalid.
    return !ip.isEquivalentToDefaultValue(get(ip)) && getInetAddress() != null;
  }

  /**
   * Initialize the inet address at station start.
   */
  final void init()
  {
    // The cache is cleared first, so an address resolved before a restart is looked up again and
    // not reused.
    inet = null;
    getInetAddress();
  }

///////////////////////////////////////////////////////////////
// Implementation
///////////////////////////////////////////////////////////////

  private void resetInet()
  {
    inet = null;
  }

  private InetAddress inet;

///////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
  public BSedonaAddress()
  {
    // A new instance starts with nothing cached, so the first getInetAddress() call resolves the
    // ip.
    resetInet();
  }

  /**
   * Constructor.
   */
  public BSedonaAddress(String ip)
  {
    resetInet();
    setIp(ip);
  }

  /**
   * Constructor.
   */
  public BSedonaAddress(String ip, int sport)
  {
    resetInet();
    setIp(ip);
    setSoxPort(sport);
  }

  /**
   * Constructor.
   */
  public BSedonaAddress(String ip, int sport, int cport)
  {
    resetInet();
    setIp(ip);
    setSoxPort(sport);
    setChopanPort(cport);
  }


}
