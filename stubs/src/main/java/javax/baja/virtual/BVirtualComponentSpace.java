// Stand-in for Niagara's javax.baja.virtual.BVirtualComponentSpace: the component space of a virtual
// gateway, reached under the gateway's ord, with the cache callbacks its gateway sets.
package javax.baja.virtual;

import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVirtualComponentSpace extends BComponentSpace
{
  public BVirtualComponentSpace(BVirtualGateway gateway)
  {
    super("virtual", null, BOrd.make(gateway.getOrdInSession(), "virtual:"));
    this.gateway = gateway;
  }

  public BVirtualGateway getVirtualGateway() { return gateway; }

  public VirtualCacheCallbacks getVirtualCacheCallbacks() { return callbacks; }
  public void setVirtualCacheCallbacks(VirtualCacheCallbacks callbacks) { this.callbacks = callbacks; }

  public static final Type TYPE = Sys.loadType(BVirtualComponentSpace.class);
  public Type getType() { return TYPE; }

  private final BVirtualGateway gateway;
  private VirtualCacheCallbacks callbacks;
}
