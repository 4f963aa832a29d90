/*
 * Holds the settings for discovering Sedona devices: how many seconds to wait for replies, the
 * discovery port, whether to use IPv6, and which network interface to use. Interfaces are child
 * properties of type BDaspInterfaceInfo, and the first one marked selected is the one that counts.
 * The learn-devices job reads these settings to start discovery and to time its wait.
 */
package com.tridium.sedonanet.driver;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Configures how to discover new devices.
 */

public class BSedonaDeviceDiscoveryConfig extends BComponent
{
  /**
   * The wait is in seconds, defaults to 10, and is limited to 0 to 60 by its facets; the learn job
   * multiplies it by 1000 to get milliseconds, and a value of 0 skips the wait.
   */
  public final static Property waitTime = newProperty( 0, 10, BFacets.make(BFacets.make( BFacets.make( "units", BUnit.getUnit( "second" ) ), BFacets.make( "min", 0 ) ), BFacets.make( "max", 60 ) ) );

  public int getWaitTime(){ return getInt( waitTime ); }

  public void setWaitTime(int v){ setInt( waitTime, v, null ); }

  public final static Property port = newProperty( 5, 1876, null );

  public int getPort(){ return getInt( port ); }

  public void setPort(int v){ setInt( port, v, null ); }
  
  public final static Property useIpV6 = newProperty( 0, false, null);
  
  public boolean getUseIpV6() { return getBoolean( useIpV6 ); }

  public void setUseIpV6( boolean v ) { setBoolean( useIpV6, v, null ); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaDeviceDiscoveryConfig.class);
  
  /**
   * Walks only the child properties whose values are BDaspInterfaceInfo, in slot order, and
   * returns the first one marked selected. If two are selected, the later one is ignored, and it
   * returns null when none is.
   */
  public BDaspInterfaceInfo getSelectedInterface() {
    SlotCursor c = getProperties();
    while( c.next( BDaspInterfaceInfo.class ) )
    {
      BDaspInterfaceInfo interfaceInfo  = (BDaspInterfaceInfo)c.get();
      if (interfaceInfo.getSelected())
      {
        return interfaceInfo;
      }
    }
    return null;	  
  }
  
  /**
   * Uses the same scan and selection rule as getSelectedInterface, but returns only the slot name,
   * or null when no interface is selected.
   */
  public String getSelectedInterfaceName() {
	    SlotCursor c = getProperties();
	    while( c.next( BDaspInterfaceInfo.class ) )
	    {
	      BDaspInterfaceInfo interfaceInfo  = (BDaspInterfaceInfo)c.get();
	      if (interfaceInfo.getSelected())
	      {
	        return interfaceInfo.getName();
	      }
	    }
	    return null;	 	  
  }
  
  /**
   * With IPv4, the default port and no selected interface, this gives "Sedona Device Discovery
   * Config: IPv4 [1876] null".
   */
  public String toString(Context context)
  {
	  StringBuffer sb = new StringBuffer( "Sedona Device Discovery Config: ");
	  sb.append(getUseIpV6() ? "IPv6 [" : "IPv4 [");
	  sb.append(getPort()).append("] ");
	  sb.append(getSelectedInterfaceName());
	  return sb.toString();
  }
}
