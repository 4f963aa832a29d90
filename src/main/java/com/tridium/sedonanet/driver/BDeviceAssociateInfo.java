/*
 * A struct that carries an app as a blob together with the network name and file name it goes
 * with. The name and file name default to "SedonaNetwork" and "app.sax" when not set.
 */
package com.tridium.sedonanet.driver;

import javax.baja.sys.BBlob;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDeviceAssociateInfo
  extends BStruct
{
  /**
   * The app property is declared with a BBlob default, so the cast matches what the property holds
   * unless a caller stores another type through the generic set.
   */
  public BBlob getApp() { return (BBlob)get(app); }
  public void  setApp(BBlob v) { set(app, v, null); }
  public static final Property app = newProperty(0, BBlob.DEFAULT, null);
  
  public String getNetworkName() { return getString(networkName); }
  public void   setNetworkName(String v) { setString(networkName, v, null); }
  public static final Property networkName = newProperty(0, "SedonaNetwork", null);  
  
  public String getFilename() { return getString(filename); }
  public void   setFilename(String v) { setString(filename, v, null); }
  public static final Property filename = newProperty(0, "app.sax", null); 
  
  //----------------------------------------------------------------------
  // BDeviceAssociateInfo
  //----------------------------------------------------------------------  
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceAssociateInfo.class);
}
