// Stand-in for Niagara's com.tridium.fox.sys.broker.BFoxComponentSpace: a component space seen
// through a Fox session (the Workbench side). Its components are proxies: copies of the station-side
// components, each paired with its original and given the original's handle. Loading a proxy's slots
// loads the original's and brings the proxies up to date; sync() does the same for the whole tree.
// Subscribing a proxy subscribes its original, whose changes then reach the proxy as events.
package com.tridium.fox.sys.broker;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.sys.schema.ComponentSlotMap;

import java.util.IdentityHashMap;

import javax.baja.log.Log;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.sync.Transaction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

public class BFoxComponentSpace extends BComponentSpace
{
  public BFoxComponentSpace(String name, LexiconText lexText, BOrd ordInHost)
  {
    super(name, lexText, ordInHost);
  }

  /** The station's space as the session sees it */
  public BFoxComponentSpace(BFoxSession session, BComponentSpace station)
  {
    this(station.getSpaceName(), null, station.getOrdInHost());
    this.session = session;
    this.station = station;
  }

  /** The Fox session this space is seen through */
  public BFoxSession getFoxSession() { return (BFoxSession)getSession(); }
  public BISession getSession() { return session; }

  /** A transaction to batch changes made through this space */
  public Transaction newTransaction(Context cx) { return new Transaction(cx); }

////////////////////////////////////////////////////////////////
// Proxies
////////////////////////////////////////////////////////////////

  /** The station-side space this one proxies */
  protected BComponentSpace getRemoteSpace() { return station; }

  /** The station-side original of a proxy, or null */
  public synchronized BComponent getRemote(BComponent proxy) { return toRemote.get(proxy); }

  /** The proxy of the remote space's root, made again when that root changes */
  public BComponent getRootComponent()
  {
    BComponentSpace remote = getRemoteSpace();
    BComponent root = remote == null ? null : remote.getRootComponent();
    synchronized (this)
    {
      if (root != null && getRemote(super.getRootComponent()) != root) setRootComponent(copy(root));
    }
    return super.getRootComponent();
  }

  private synchronized BComponent copy(BComponent remote)
  {
    BComponent proxy = (BComponent)remote.newCopy(true);
    pair(proxy, remote);
    return proxy;
  }

  private void pair(BComponent proxy, BComponent remote)
  {
    toRemote.put(proxy, remote);
    toProxy.put(remote, proxy);
    for (BComponent kid : remote.getChildComponents())
      if (proxy.get(kid.getName()) instanceof BComponent) pair((BComponent)proxy.get(kid.getName()), kid);
  }

  /** Bring the proxies up to date with the station */
  public void sync()
  {
    BComponent root = getRootComponent();
    if (root != null) sync(root);
  }

  /** Bring a proxy and those under it up to date with its original */
  public synchronized void sync(BComponent proxy)
  {
    BComponent remote = toRemote.get(proxy);
    if (remote == null) return;
    for (Property p : proxy.getDynamicPropertiesArray())
      if (remote.getProperty(p.getName()) == null) proxy.remove(p);
    for (Property p : remote.getPropertiesArray())
    {
      BValue v = remote.get(p);
      Property q = proxy.getProperty(p.getName());
      BComponent kid = v instanceof BComponent ? toProxy.get(v) : null;
      if (kid != null && kid.getParent() == proxy) { sync(kid); continue; }
      BValue copy = v instanceof BComponent ? copy((BComponent)v) : v.newCopy(true);
      if (q == null) proxy.add(p.getName(), copy, remote.getFlags(p), remote.getSlotFacets(p), null);
      else if (v instanceof BComponent || !v.equivalent(proxy.get(q))) proxy.set(q, copy);
    }
  }

  /** A proxy's slots: the original's, loaded on the station side */
  public void loadSlots(BComponent proxy)
  {
    BComponent remote = getRemote(proxy);
    if (remote == null) return;
    remote.loadSlots();
    sync(proxy);
  }

  /** A subscribed proxy holds its original subscribed, and the original's events bring the proxy up to date */
  public void componentSubscribed(BComponent proxy)
  {
    BComponent remote = getRemote(proxy);
    if (remote == null) return;
    relay.subscribe(remote);
    remote.lease(0, Long.MAX_VALUE / 4);
  }

  /** A proxy's subscription ended: its original's is released */
  public void componentUnsubscribed(BComponent proxy)
  {
    BComponent remote = getRemote(proxy);
    if (remote == null) return;
    relay.unsubscribe(remote);
    ((ComponentSlotMap)remote.fw(1)).unsubscribeAll();
  }

  private final Subscriber relay = new Subscriber()
  {
    public void event(BComponentEvent event)
    {
      BComponent proxy;
      synchronized (BFoxComponentSpace.this) { proxy = toProxy.get(event.getSourceComponent()); }
      if (proxy != null) sync(proxy);
    }
  };

  /** A proxy has the handle of its original */
  public String handleOf(BComponent c)
  {
    BComponent remote = getRemote(c);
    BComponentSpace space = remote == null ? null : remote.getComponentSpace();
    return space != null ? space.handleOf(remote) : super.handleOf(c);
  }

  /** The proxy of the original with that handle */
  public BComponent findByHandle(Object handle)
  {
    BComponentSpace remote = getRemoteSpace();
    BComponent c = remote == null ? null : remote.findByHandle(handle);
    if (c == null) return null;
    synchronized (this) { if (toProxy.get(c) != null) return toProxy.get(c); }
    sync();
    synchronized (this) { return toProxy.get(c); }
  }

  public static final Type TYPE = Sys.loadType(BFoxComponentSpace.class);
  public Type getType() { return TYPE; }

  protected static final Log log = Log.getLog("fox.broker");

  private BFoxSession session;
  private BComponentSpace station;
  private final IdentityHashMap<BComponent, BComponent> toRemote = new IdentityHashMap<>();
  private final IdentityHashMap<BComponent, BComponent> toProxy = new IdentityHashMap<>();
}
