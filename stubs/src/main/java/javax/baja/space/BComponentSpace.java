// Stand-in for Niagara's javax.baja.space.BComponentSpace: a tree of components under one root,
// with a handle for each mounted component and the mix-ins enabled in it.
package javax.baja.space;

import java.util.HashMap;
import java.util.IdentityHashMap;

import javax.baja.naming.BOrd;
import javax.baja.agent.AgentInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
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

  /** Add the mix-in to each component of this space that the registry declares it on, now and when mounted */
  public void enableMixIn(Type mixIn)
  {
    mixIns.add(mixIn);
    if (root != null) addMixInsTree(root);
  }

  private void addMixInsTree(BComponent c)
  {
    addMixIns(c);
    for (BComponent kid : c.getChildComponents()) addMixInsTree(kid);
  }

  /** Give the component each enabled mix-in declared (an agent) on its type that it lacks, named module_Type */
  public void addMixIns(BComponent c)
  {
    if (mixIns.isEmpty()) return;
    for (AgentInfo a : Sys.getRegistry().agentsOn(c.getType()).list())
      for (Type t : mixIns)
      {
        String name = t.toString().replace(':', '_');
        if (a.getAgentId().equals(t.toString()) && c.get(name) == null) c.add(name, (BValue)t.getInstance());
      }
  }

  /** Load the slots of a component of this space: nothing to load in a plain space */
  public void loadSlots(BComponent c) { }

  /** A component of this space was subscribed, or its subscription ended: nothing to do in a plain space */
  public void componentSubscribed(BComponent c) { }
  public void componentUnsubscribed(BComponent c) { }

  /** Bring the space up to date with its station (a station's own space is) */
  public void sync() { }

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
  private final java.util.List<Type> mixIns = new java.util.concurrent.CopyOnWriteArrayList<>();
  private final IdentityHashMap<BComponent, String> handles = new IdentityHashMap<>();
  private final HashMap<String, BComponent> byHandle = new HashMap<>();
  private int lastHandle;
}
