package com.tridium.sedonanet.driver;

import com.tridium.sedonanet.migrate.BSedonaNetworkStub;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSedonaDevice
    extends BSedonaBaseDevice
{

//////////////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

//////////////////////////////////////////////////////////////////////////
// BComponent
//////////////////////////////////////////////////////////////////////////

  public String toString(Context cx)
  {
    return getName() + '[' + getAddress() + ']';
  }

//////////////////////////////////////////////////////////////////////////
// Device
//////////////////////////////////////////////////////////////////////////

  public Type getNetworkType()
    { return BSedonaNetwork.TYPE; }

//////////////////////////////////////////////////////////////////////////
// Parent check
//////////////////////////////////////////////////////////////////////////

  public boolean isParentLegal(BComponent p)
  {
    Type type = p.getType();
    return type == BSedonaNetwork.TYPE ||
           type == BSedonaDeviceFolder.TYPE ||
           type == BSedonaNetworkStub.TYPE;
  }

//////////////////////////////////////////////////////////////////////////
// Dependencies
//////////////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(deviceClass = loadClass("[Lcom.tridium.sedonanet.driver.BSedonaDevice;",false));
  static Class deviceClass;
  static Class loadClass(String s, boolean plus) { try { Class c = Class.forName(s); return plus ? c : c.getComponentType(); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }
}
