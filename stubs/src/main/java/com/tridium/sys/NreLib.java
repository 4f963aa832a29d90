// Stand-in for Niagara's com.tridium.sys.NreLib: the host's own address. The stand-in station is
// reached on loopback only, so that is its address.
package com.tridium.sys;

import java.net.InetAddress;

public final class NreLib
{
  public static InetAddress getLocalHost() { return InetAddress.getLoopbackAddress(); }
}
