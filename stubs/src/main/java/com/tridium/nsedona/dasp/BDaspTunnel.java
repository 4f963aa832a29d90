// Stand-in for nsedona's com.tridium.nsedona.dasp.BDaspTunnel: the workbench service that tunnels
// Sox to a device through a local port. Only what the device menu reads: the local port.
package com.tridium.nsedona.dasp;

import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDaspTunnel extends BComponent
{
  public static final Property port = newProperty(0, BInteger.make(1876), null);
  public int getPort() { return getInt(port); }
  public void setPort(int v) { setInt(port, v, null); }

  public static final Type TYPE = Sys.loadType(BDaspTunnel.class);
  public Type getType() { return TYPE; }
}
