// Stand-in for Niagara's javax.baja.sys.BComponent: dynamic slots, legal-parent and legal-child
// checks, the callbacks a station makes, actions, topics and the running state.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.baja.util.IFuture;

public class BComponent extends BComplex
{
////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue v) { return add(name, v, 0, null, null); }
  public Property add(String name, BValue v, int flags) { return add(name, v, flags, null, null); }
  public Property add(String name, BValue v, int flags, BFacets facets) { return add(name, v, flags, facets, null); }

  /**
   * Add a dynamic property. A null name takes the value's type name;
   * a name ending in '?' gets a free name made from it.
   */
  public Property add(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    if (v instanceof BComplex && ((BComplex)v).parent != null)
      throw new IllegalArgumentException("already parented: " + ((BComplex)v).getName());
    if (name == null)
    {
      String t = v.getType().getTypeName();
      name = Character.toLowerCase(t.charAt(0)) + t.substring(1) + "?";
    }
    if (v instanceof BComponent)
    {
      BComponent kid = (BComponent)v;
      if (!kid.isParentLegal(this))
        throw new BajaRuntimeException(kid.getType() + " is not legal in " + getType());
      if (!isChildLegal(kid))
        throw new BajaRuntimeException(getType() + " does not take a " + kid.getType());
    }
    Property p;
    synchronized (this)
    {
      if (name.endsWith("?"))
      {
        String base = name.substring(0, name.length()-1);
        name = base;
        for (int i=1; getSlot(name) != null; i++) name = base + i;
      }
      if (name.isEmpty() || name.contains("/") || name.contains("|"))
        throw new IllegalNameException(name);
      if (getSlot(name) != null) throw new BajaRuntimeException("duplicate slot: " + name);
      checkAdd(name, v, flags, facets, cx);
      p = new Property(name, flags, v, facets, null);
      slots().put(name, p);
      values.put(name, v);
    }
    if (v instanceof BComplex) ((BComplex)v).parentTo(this, p);
    added(p, cx);
    if (v instanceof BComponent) childParentedIn(p, v, cx);
    return p;
  }

  public void remove(String name) { remove(getProperty(name), null); }
  public void remove(Property p) { remove(p, null); }

  public void remove(Property prop, Context cx)
  {
    Property p = slotOrFail(prop);
    if (!p.isDynamic()) throw new BajaRuntimeException("cannot remove frozen slot " + p.getName());
    BValue old;
    synchronized (this)
    {
      slots().remove(p.getName());
      old = values.remove(p.getName());
      flags.remove(p.getName());
      facets.remove(p.getName());
    }
    if (old instanceof BComplex) ((BComplex)old).unparentFrom(this, p, cx);
    removed(p, old, cx);
  }

  public void rename(Property prop, String newName) { rename(prop, newName, null); }

  public void rename(Property prop, String newName, Context cx)
  {
    Property p = slotOrFail(prop);
    String old = p.getName();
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
    renamed(p, old, cx);
  }

  /** The child components, in slot order */
  public BComponent[] getChildComponents()
  {
    return (BComponent[])getChildren(BComponent.class);
  }

  public BComponent getParentComponent()
  {
    return parent instanceof BComponent ? (BComponent)parent : null;
  }

  public boolean isComponent() { return true; }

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

  void fireChanged(Property p, Context cx) { changed(p, cx); }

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
  void start()
  {
    if (running) return;
    running = true;
    call("started", () -> started());
    for (BComponent kid : getChildComponents()) kid.start();
    call("descendantsStarted", () -> descendantsStarted());
  }

  void steadyState()
  {
    if (!running) return;
    call("atSteadyState", () -> atSteadyState());
    for (BComponent kid : getChildComponents()) kid.steadyState();
  }

  void stop()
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
        ((BComponent)l[2]).invoke(((BComponent)l[2]).getAction((String)l[3]), event, cx);
  }

  /** Link a topic of source to an action of this component */
  void link(BComponent source, String topic, String action)
  {
    synchronized (BComponent.class) { links.add(new Object[] { source, topic, this, action }); }
  }

  private static final ArrayList<Object[]> links = new ArrayList<>();

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BComponent.class);
  public Type getType() { return TYPE; }

  volatile boolean running;
}
