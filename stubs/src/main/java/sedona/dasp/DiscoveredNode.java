// Stand-in for the Sedona Framework's sedona.dasp.DiscoveredNode: a device that answered a discovery.
package sedona.dasp;

import java.net.InetAddress;

public class DiscoveredNode
{
  public DiscoveredNode(InetAddress addr, String platformId)
  {
    this.addr = addr;
    this.platformId = platformId;
  }

  public InetAddress addr() { return addr; }
  public String platformId() { return platformId; }

  public String toString() { return addr.getHostAddress() + " " + platformId; }

  private final InetAddress addr;
  private final String platformId;
}
