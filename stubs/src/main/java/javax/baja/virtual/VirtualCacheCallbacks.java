// Stand-in for Niagara's javax.baja.virtual.VirtualCacheCallbacks: how long a virtual space keeps
// components no one uses; a gateway overrides getMaxVirtualCacheLife. (The stand-in space evicts nothing.)
package javax.baja.virtual;

import javax.baja.sys.BRelTime;

public class VirtualCacheCallbacks
{
  public VirtualCacheCallbacks(BVirtualComponentSpace space) { this.space = space; }

  public BVirtualComponentSpace getSpace() { return space; }

  public BRelTime getMaxVirtualCacheLife() { return BRelTime.makeSeconds(60); }

  private final BVirtualComponentSpace space;
}
