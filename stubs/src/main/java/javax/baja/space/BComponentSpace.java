// Stand-in for Niagara's javax.baja.space.BComponentSpace: a tree of components under one root,
// with a handle for each mounted component.
package javax.baja.space;

import java.util.HashMap;
import java.util.IdentityHashMap;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

public class BComponentSpace extends BSpace
{
  public BComponentSpace(String name, LexiconText lexText, BOrd ordInHost)
  {
    super(name, lexText);
    this.ordInHost = ordInHost;
  }

  public BOrd getOrdInHost() { return ordInHost; }

  public BComponent getRootComponent() { return root; }

  public void setRootComponent(BComponent root)
  {
    this.root = root;
    roots.put(root, this);
  }

  /** The space whose root the component is, or null */
  public static BComponentSpace ofRoot(BComponent root) { return roots.get(root); }

  /** The handle of a mounted component, given on first use */
  public synchronized String handleOf(BComponent c)
  {
    String h = handles.get(c);
    if (h == null)
    {
      h = Integer.toHexString(++lastHandle);
      handles.put(c, h);
      byHandle.put(h, c);
    }
    return h;
  }

  public synchronized BComponent findByHandle(Object handle)
  {
    BComponent c = byHandle.get(String.valueOf(handle));
    return c != null && c.getComponentSpace() == this ? c : null;
  }

  /** fw(112, mark, cx) is the delete of the marked components */
  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    if (id == 112) return new com.tridium.sys.transfer.DeleteOp((javax.baja.space.Mark)a, (javax.baja.sys.Context)b);
    return super.fw(id, a, b, c, d);
  }

  public static final Type TYPE = Sys.loadType(BComponentSpace.class);
  public Type getType() { return TYPE; }

  private static final java.util.Map<BComponent, BComponentSpace> roots =
    java.util.Collections.synchronizedMap(new IdentityHashMap<>());
  private final BOrd ordInHost;
  private BComponent root;
  private final IdentityHashMap<BComponent, String> handles = new IdentityHashMap<>();
  private final HashMap<String, BComponent> byHandle = new HashMap<>();
  private int lastHandle;
}
