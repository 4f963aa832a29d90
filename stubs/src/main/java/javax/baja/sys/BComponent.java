// Stand-in for Niagara's javax.baja.sys.BComponent: dynamic slots, legal-parent and legal-child
// checks, the callbacks a station makes, actions, topics and the running state.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.space.BComponentSpace;
import javax.baja.util.IFuture;

public class BComponent extends BComplex implements BINavNode
{
////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue v) { return add(name, v, 0, null, null); }
  public Property add(String name, BValue v, Context cx) { return add(name, v, 0, null, cx); }
  public Property add(String name, BValue v, int flags) { return add(name, v, flags, null, null); }
  public Property add(String name, BValue v, int flags, BFacets facets) { return add(name, v, flags, facets, null); }

  public Property add(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    return doAdd(name, v, flags, facets, cx);
  }

  void checkLegal(BValue v)
  {
    if (!(v instanceof BComponent)) return;
    BComponent kid = (BComponent)v;
    if (!kid.isParentLegal(this))
      throw new BajaRuntimeException(kid.getType() + " is not legal in " + getType());
    if (!isChildLegal(kid))
      throw new BajaRuntimeException(getType() + " does not take a " + kid.getType());
  }

  void checkAdding(String name, BValue v, int flags, BFacets facets, Context cx) { checkAdd(name, v, flags, facets, cx); }

  void onAdded(Property p, BValue v, Context cx)
  {
    added(p, cx);
    if (v instanceof BComponent) childParentedIn(p, v, cx);
    event(BComponentEvent.PROPERTY_ADDED, p, v, cx);
  }

  void onRemoved(Property p, BValue old, Context cx)
  {
    removed(p, old, cx);
    event(BComponentEvent.PROPERTY_REMOVED, p, old, cx);
  }

  public void remove(String name) { remove(getProperty(name), null); }
  public void remove(Property p) { remove(p, null); }

  public void remove(Property prop, Context cx) { doRemove(prop, cx); }

  public void remove(BComponent child) { remove(child.getPropertyInParent(), null); }

  public void removeAll() { removeAll(null); }

  /** Remove every dynamic property */
  public void removeAll(Context cx)
  {
    for (Property p : getDynamicPropertiesArray()) remove(p, cx);
  }

  /** Every right: the stand-in station has no users to restrict */
  public javax.baja.security.BPermissions getPermissions(Context cx) { return javax.baja.security.BPermissions.all; }

  public void rename(Property prop, String newName) { rename(prop, newName, null); }

  public void rename(Property prop, String newName, Context cx)
  {
    Property p = slotOrFail(prop);
    String old = p.getName();
    checkName(newName);
    checkRename(p, newName, cx);
    synchronized (this)
    {
      if (getSlot(newName) != null) throw new BajaRuntimeException("duplicate slot: " + newName);
      java.util.LinkedHashMap<String, Slot> m = new java.util.LinkedHashMap<>();
      for (java.util.Map.Entry<String, Slot> e : slots().entrySet())
        m.put(e.getKey().equals(old) ? newName : e.getKey(), e.getValue());
      slots().clear();
      slots().putAll(m);
      p.name = newName;
      values.put(newName, values.remove(old));
      if (flags.containsKey(old)) flags.put(newName, flags.remove(old));
      if (facets.containsKey(old)) facets.put(newName, facets.remove(old));
    }
    // Subscribers get no event for a rename here, though Niagara sends them a renamed component
    // event as it does for adds and removes.
    renamed(p, old, cx);
  }

  public BComponent getParentComponent()
  {
    return parent instanceof BComponent ? (BComponent)parent : null;
  }

  public boolean isComponent() { return true; }

  /** Load the slots the component's space provides (a Sedona mirror's, a Fox proxy's) */
  public void loadSlots()
  {
    BComponentSpace s = getComponentSpace();
    if (s != null) s.loadSlots(this);
  }

////////////////////////////////////////////////////////////////
// Space, handles and ords
////////////////////////////////////////////////////////////////

  /** The space of the root of this tree, or null when not mounted */
  public BComponentSpace getComponentSpace()
  {
    BComplex top = this;
    while (top.parent != null) top = top.parent;
    return top instanceof BComponent ? BComponentSpace.ofRoot((BComponent)top) : null;
  }

  public BComponentSpace getSpace() { return getComponentSpace(); }
  public boolean isMounted() { return getComponentSpace() != null; }

  public BISession getSession()
  {
    BComponentSpace s = getComponentSpace();
    return s == null ? null : s.getSession();
  }

  public BHost getHost()
  {
    BComponentSpace s = getComponentSpace();
    return s == null ? null : s.getHost();
  }

  public Object getHandle()
  {
    BComponentSpace s = getComponentSpace();
    return s == null ? null : s.handleOf(this);
  }

  public BOrd getHandleOrd() { return isMounted() ? BOrd.make(getComponentSpace().getOrdInHost(), "h:" + getHandle()) : null; }
  public BOrd getOrdInSession() { return isMounted() ? BOrd.make(getComponentSpace().getOrdInSession(), "slot:" + toPathString()) : null; }
  public BOrd getOrdInHost() { return getOrdInSession(); }
  /**
   * In Niagara the absolute ord puts the host and session in front of the slot path, but in this
   * stub it is the same ord that getOrdInSession gives.
   */
  public BOrd getAbsoluteOrd() { return getOrdInSession(); }

  public String getNavName() { return getName(); }
  public BOrd getNavOrd() { return getOrdInSession(); }
  public BINavNode getNavParent() { return getParentComponent(); }
  public BINavNode[] getNavChildren() { return (BINavNode[])getChildren(BINavNode.class); }

////////////////////////////////////////////////////////////////
// Subscription
////////////////////////////////////////////////////////////////

  /** The mix-in of the type this component holds, or null */
  public BComponent getMixIn(Type t)
  {
    for (BComponent kid : getChildComponents()) if (kid instanceof BIMixIn && kid.getType() == t) return kid;
    return null;
  }

  public void lease() { lease(0, 60000L); }
  public void lease(int depth) { lease(depth, 60000L); }

  /** Keep this component (and its descendants to depth) subscribed for the time */
  public void lease(int depth, long millis)
  {
    long until = Clock.ticks() + millis;
    boolean first;
    synchronized (this)
    {
      leaseUntil = Math.max(leaseUntil, until);
      first = !subscribed;
      subscribed = true;
    }
    if (first) call("subscribed", () -> subscribed());
    if (first && getComponentSpace() != null) getComponentSpace().componentSubscribed(this);
    Clock.schedule(this, BRelTime.make(millis + 1), null, null);
    if (depth > 0) for (BComponent kid : getChildComponents()) kid.lease(depth - 1, millis);
  }

  /** A lease has run out: unsubscribe unless a later one holds */
  void leaseExpired()
  {
    synchronized (this)
    {
      if (!subscribed || Clock.ticks() < leaseUntil) return;
      subscribed = false;
    }
    call("unsubscribed", () -> unsubscribed());
    if (getComponentSpace() != null) getComponentSpace().componentUnsubscribed(this);
  }

  /** End every lease now */
  void unsubscribeAll()
  {
    synchronized (this)
    {
      if (!subscribed) return;
      subscribed = false;
      leaseUntil = 0;
    }
    call("unsubscribed", () -> unsubscribed());
    if (getComponentSpace() != null) getComponentSpace().componentUnsubscribed(this);
  }

  /** fw(1) is this component's slot map */
  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    if (id != 1) return super.fw(id, a, b, c, d);
    synchronized (this)
    {
      if (slotMap == null) slotMap = new com.tridium.sys.schema.ComponentSlotMap(this, this::unsubscribeAll);
      return slotMap;
    }
  }

  public String getAppliedCategoryMask() { return categoryMask; }
  public void setCategoryMask(String mask, Context cx) { categoryMask = mask; }

  public boolean isSubscribed() { return subscribed; }
  public void subscribed() { }
  public void unsubscribed() { }

////////////////////////////////////////////////////////////////
// Checks and callbacks
////////////////////////////////////////////////////////////////

  public boolean isParentLegal(BComponent parent) { return true; }
  public boolean isChildLegal(BComponent child) { return true; }
  public void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx) { }
  public void checkRename(Property property, String newName, Context cx) { }

  public void changed(Property property, Context cx) { }
  public void added(Property property, Context cx) { }
  public void removed(Property property, BValue oldValue, Context cx) { }
  public void renamed(Property property, String oldName, Context cx) { }
  public void childParented(Property property, BValue newChild, Context cx) { }
  public void childUnparented(Property property, BValue oldChild, Context cx) { }
  public void started() throws Exception { }
  public void descendantsStarted() throws Exception { }
  public void atSteadyState() throws Exception { }
  public void stopped() throws Exception { }
  public void stationStarted() throws Exception { }

  void fireChanged(Property p, Context cx)
  {
    changed(p, cx);
    event(BComponentEvent.PROPERTY_CHANGED, p, getSlot(p.getName()) == p ? get(p) : null, cx);
  }

  /** Tell the subscribers of this component */
  void event(int id, Slot slot, BValue value, Context cx)
  {
    Subscriber[] subs;
    synchronized (this) { subs = subscribers.toArray(new Subscriber[0]); }
    for (Subscriber s : subs) s.event(new BComponentEvent(id, this, slot, value, cx));
  }

  final ArrayList<Subscriber> subscribers = new ArrayList<>();

  void childParentedIn(Property p, BValue v, Context cx)
  {
    childParented(p, v, cx);
    if (running) ((BComponent)v).start();
  }

  void unparentFrom(BComplex p, Property prop, Context cx)
  {
    if (running) stop();
    if (p instanceof BComponent) ((BComponent)p).childUnparented(prop, this, cx);
    super.unparentFrom(p, prop, cx);
  }

////////////////////////////////////////////////////////////////
// Running state
////////////////////////////////////////////////////////////////

  public boolean isRunning() { return running; }

  /** Start this component and its descendants, as the station does */
  public void start()
  {
    if (running) return;
    BComponentSpace space = getComponentSpace();
    if (space != null) space.addMixIns(this);
    running = true;
    call("started", () -> started());
    for (BComponent kid : getChildComponents()) kid.start();
    call("descendantsStarted", () -> descendantsStarted());
  }

  void stationStartedTree()
  {
    if (!running) return;
    call("stationStarted", () -> stationStarted());
    for (BComponent kid : getChildComponents()) kid.stationStartedTree();
  }

  void steadyState()
  {
    if (!running) return;
    call("atSteadyState", () -> atSteadyState());
    for (BComponent kid : getChildComponents()) kid.steadyState();
  }

  public void stop()
  {
    if (!running) return;
    for (BComponent kid : getChildComponents()) kid.stop();
    running = false;
    call("stopped", () -> stopped());
  }

  private interface Callback { void run() throws Exception; }

  private void call(String what, Callback c)
  {
    try
    {
      c.run();
    }
    catch (Exception e)
    {
      System.err.println("ERROR: " + toPathString() + " " + what + ": " + e);
      e.printStackTrace();
    }
  }

////////////////////////////////////////////////////////////////
// Actions and topics
////////////////////////////////////////////////////////////////

  public BValue invoke(Action action, BValue arg) { return invoke(action, arg, null); }

  /** Run do&lt;ActionName&gt;, with the argument and context it declares */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    Action a = getAction(action.getName());
    if (a != null && a.impl != null) return a.impl.invoke(this, arg);
    String name = action.getName();
    String m = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    if (arg == null && action.getParameterDefault() != null) arg = action.getParameterDefault();
    for (Method method : getClass().getMethods())
    {
      if (!method.getName().equals(m)) continue;
      Class[] ps = method.getParameterTypes();
      Object[] args;
      if (ps.length == 0) args = new Object[0];
      else if (ps.length == 1 && Context.class.isAssignableFrom(ps[0])) args = new Object[] { cx };
      else if (ps.length == 1) args = new Object[] { arg };
      else if (ps.length == 2) args = new Object[] { arg, cx };
      else continue;
      try
      {
        Object r = method.invoke(this, args);
        return r instanceof BValue ? (BValue)r : null;
      }
      catch (InvocationTargetException e)
      {
        Throwable t = e.getCause();
        if (t instanceof RuntimeException) throw (RuntimeException)t;
        throw new ActionInvokeException(t);
      }
      catch (IllegalAccessException e)
      {
        throw new ActionInvokeException(e);
      }
    }
    throw new NoSuchSlotException("no " + m + " on " + getType());
  }

  /** Invoke the action on another thread */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    Thread t = new Thread(() -> invoke(action, arg, cx), "post:" + action.getName());
    t.setDaemon(true);
    t.start();
    return null;
  }

  public void fire(Topic topic, BValue event) { fire(topic, event, null); }

  /** Fire the topic: each action linked to it is invoked with the event */
  public void fire(Topic topic, BValue event, Context cx)
  {
    ArrayList<Object[]> targets;
    synchronized (BComponent.class) { targets = new ArrayList<>(links); }
    for (Object[] l : targets)
      if (l[0] == this && topic.getName().equals(l[1]))
      {
        BComponent t = (BComponent)l[2];
        if (t.getSlot((String)l[3]) instanceof Topic) t.fire(t.getTopic((String)l[3]), event, cx);
        else t.invoke(t.getAction((String)l[3]), event, cx);
      }
    event(BComponentEvent.TOPIC_FIRED, topic, event, cx);
  }

  public BLink linkTo(BComponent source, Slot sourceSlot, Slot targetSlot) { return linkTo(null, source, sourceSlot, targetSlot); }

  /** Link a topic of source to an action or topic of this component, as a link that needs no start */
  public BLink linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    if (name != null && running && source.getHandleOrd() != null)
    {
      // a named link is a slot of this component: it links while both run, and goes with it
      BLink l = new BLink(source.getHandleOrd(), sourceSlot.getName(), targetSlot.getName(), true);
      add(name, l);
      return l;
    }
    // In Niagara linkTo adds the link as a slot of this component, generating a name when none is
    // given. Here an unnamed link, or one made before start or from an unmounted source, goes only
    // into the static links list and never shows among the slots.
    BLink l = new BLink(BOrd.NULL, sourceSlot.getName(), targetSlot.getName(), true);
    link(source, sourceSlot.getName(), targetSlot.getName(), l);
    return l;
  }

  /** Link a topic of source to an action of this component */
  void link(BComponent source, String topic, String action, BLink link)
  {
    synchronized (BComponent.class) { links.add(new Object[] { source, topic, this, action, link }); }
  }

  static void unlink(BLink link)
  {
    synchronized (BComponent.class) { links.removeIf(l -> l[4] == link); }
  }

  private static final ArrayList<Object[]> links = new ArrayList<>();

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BComponent.class);
  public Type getType() { return TYPE; }

  volatile boolean running;
  private boolean subscribed;
  private long leaseUntil;
  private com.tridium.sys.schema.ComponentSlotMap slotMap;
  private String categoryMask = "";
}
