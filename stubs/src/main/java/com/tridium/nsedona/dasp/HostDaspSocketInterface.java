// Stand-in for nsedona's com.tridium.nsedona.dasp.HostDaspSocketInterface: a network interface
// of this host that a DASP socket can use.
package com.tridium.nsedona.dasp;

import sedona.dasp.DaspSocketInterface;

public class HostDaspSocketInterface extends DaspSocketInterface
{
  public HostDaspSocketInterface(String name, String ip, boolean ipv6)
  {
    this.name = name;
    this.ip = ip;
    this.ipv6 = ipv6;
  }

  public String getName() { return name; }
  public String getIp() { return ip; }
  public boolean isIPv6() { return ipv6; }

  public String toString() { return name + " " + ip; }

  private final String name;
  private final String ip;
  private final boolean ipv6;
}
