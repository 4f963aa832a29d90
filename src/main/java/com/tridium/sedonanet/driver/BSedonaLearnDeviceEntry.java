/*
 * One row of the learned-devices table, holding a discovered device's address and, optionally, its
 * platform id.
 */
package com.tridium.sedonanet.driver;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Entry in learn sedona devices table.
 */

public class BSedonaLearnDeviceEntry extends BComponent
{
  public BSedonaLearnDeviceEntry(){}
  
  public BSedonaLearnDeviceEntry(BSedonaAddress address)
  {
	  setAddress(address);
  }
  
  public BSedonaLearnDeviceEntry(BSedonaAddress address, String platId)
  {
	  setAddress(address);
	  setPlatformId(platId);
  }
	  
  public final static Property address = newProperty( 0, new BSedonaAddress(), null );

  public BSedonaAddress getAddress(){ return (BSedonaAddress)get( address ); }

  public void setAddress(BSedonaAddress v){ set( address, v, null ); }

  public final static Property platformId = newProperty( 0, "", null );

  public String getPlatformId(){ return getString( platformId ); }

  public void setPlatformId(String v){ setString( platformId, v, null ); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaLearnDeviceEntry.class);

  /**
   * Returns the address text alone. The learn job builds each entry's slot name from this, so two
   * entries with the same address count as one device.
   */
  public String toString( Context cx )
  {
	  return getAddress().toString();
  }
}
