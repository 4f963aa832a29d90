// Stand-in for Niagara's javax.baja.virtual.BVirtualGateway: a station component that holds a virtual
// component space, made on first use (makeVirtualSpace, root from makeVirtualRoot); the space asks the
// gateway to load a virtual component's slots the first time they are wanted.
package javax.baja.virtual;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BVirtualGateway extends BComponent
{
  /** The virtual space, made with its root on first use */
  public synchronized BVirtualComponentSpace getVirtualSpace()
  {
    if (space == null)
    {
      space = makeVirtualSpace();
      space.setRootComponent(makeVirtualRoot());
    }
    return space;
  }

  protected BVirtualComponentSpace makeVirtualSpace() { return new BVirtualComponentSpace(this); }

  protected abstract BVirtualComponent makeVirtualRoot();

  /** Add the virtual child of that name to v, if there is one; its property or null */
  protected abstract Property addVirtualSlot(BVirtualComponent v, String name);

  /** Load v's virtual children */
  public abstract void loadVirtualSlots(BVirtualComponent v);

  public static final Type TYPE = Sys.loadType(BVirtualGateway.class);
  public Type getType() { return TYPE; }

  private BVirtualComponentSpace space;
}
