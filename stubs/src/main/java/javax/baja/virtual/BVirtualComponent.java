// Stand-in for Niagara's javax.baja.virtual.BVirtualComponent: a component of a virtual space; its
// slots are loaded by its gateway (loadVirtualSlots) the first time they are wanted (loadSlots).
package javax.baja.virtual;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVirtualComponent extends BComponent
{
  /** The gateway of the space this component is in, or null when not mounted */
  public BVirtualGateway getVirtualGateway()
  {
    return getComponentSpace() instanceof BVirtualComponentSpace
      ? ((BVirtualComponentSpace)getComponentSpace()).getVirtualGateway() : null;
  }

  public void loadSlots()
  {
    synchronized (this)
    {
      if (loaded) return;
      loaded = true;
    }
    getVirtualGateway().loadVirtualSlots(this);
  }

  public static final Type TYPE = Sys.loadType(BVirtualComponent.class);
  public Type getType() { return TYPE; }

  private boolean loaded;
}
