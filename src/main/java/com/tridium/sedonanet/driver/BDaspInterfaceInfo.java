package com.tridium.sedonanet.driver;

import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDaspInterfaceInfo
  extends BStruct
{
  public BDaspInterfaceInfo() {}
  
  /**
   * Sets the three descriptive properties and leaves selected at its default of false.
   */
  public BDaspInterfaceInfo(String interfaceName, String ip, boolean isIPv6)
  {
    setInterfaceName(interfaceName);
    setIp(ip);
    setIsIPv6(isIPv6);
  }
   
  public boolean getSelected() { return getBoolean(selected); }
  public void setSelected(boolean v) { setBoolean(selected, v, null); }
  /**
   * Not set by either constructor, so a caller has to mark an interface as chosen explicitly.
   */
  public static final Property selected = newProperty(0, false, null);   
   
  public String getInterfaceName() { return getString(interfaceName); }
  public void setInterfaceName(String v) { setString(interfaceName, v, null); }
  public static final Property interfaceName = newProperty(0, "", null);     

  public String getIp() { return getString(ip); }
  public void setIp(String v) { setString(ip, v, null); }
  public static final Property ip = newProperty(0, "", null);     
  
  public boolean getIsIPv6() { return getBoolean(isIPv6); }
  public void setIsIPv6(boolean v) { setBoolean(isIPv6, v, null); }
  public static final Property isIPv6 = newProperty(0, false, null);   
   
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDaspInterfaceInfo.class);
    
  public String toString(Context cx)    
  {
    // Example: name "eth0", ip "fe80::1" and isIPv6 true give "eth0:fe80::1 v6".
    return getInterfaceName() + ':' + getIp() + (getIsIPv6() ? " v6" : " v4");
  }
}
