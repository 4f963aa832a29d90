// Stand-in for nsedona's com.tridium.nsedona.sox.BSoxSpace: a component space mirroring the app of a
// Sedona device through a SoxClient. The root is a BSedonaComponent; each loaded Sedona component
// gets a BSedonaComponent mirror, kept in soxToAx by Sedona id (which is its handle here).
package com.tridium.nsedona.sox;

import com.tridium.nsedona.sys.BISedonaSpace;
import com.tridium.nsedona.sys.BSedonaComponent;

import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

import sedona.Component;
import sedona.Schema;
import sedona.Slot;
import sedona.Value;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

public abstract class BSoxSpace extends BComponentSpace implements BISedonaSpace
{
  public static final Type TYPE = Sys.loadType(BSoxSpace.class);
  public Type getType() { return TYPE; }

  public BSoxSpace(String name, LexiconText lexText, BOrd ordInHost)
  {
    super(name, lexText, ordInHost);
  }

  /** The connected client of the device, or null */
  public abstract SoxClient getSoxClient();

  public void setLoadCallbacks(SoxLoadCallbacks cb) { this.load = cb; }
  public void setTrapCallbacks(SoxTrapCallbacks cb) { this.trap = cb; }
  public void setSubscribeCallbacks(SoxSubscribeCallbacks cb) { this.subscribe = cb; }

  /** Load the device's app (into app); the root is attached to it by the caller */
  protected void openSpace()
  {
    try { app = getSoxClient().loadApp(); }
    catch (Exception e) { throw new RuntimeException("cannot load app: " + e, e); }
  }

  protected void closeSpace()
  {
    soxToAx.clear();
  }

  /** The mirror of a Sedona component by its id (an Integer, or its text) */
  public BComponent resolveByHandle(Object handle)
  {
    synchronized (soxToAx) { return soxToAx.get(Integer.valueOf(String.valueOf(handle))); }
  }

  /** The root and all components under it */
  public BComponent[] getAllComponents()
  {
    ArrayList<BComponent> acc = new ArrayList<>();
    BComponent root = getRootComponent();
    if (root != null) collect(root, acc);
    return acc.toArray(new BComponent[0]);
  }

  private static void collect(BComponent c, ArrayList<BComponent> acc)
  {
    acc.add(c);
    BComponent[] kids = c.getChildComponents();
    for (int i = 0; i < kids.length; i++) collect(kids[i], acc);
  }

  /** The mirror of a Sedona component, made and mounted under its parent's mirror if needed */
  protected BSedonaComponent mirror(BSedonaComponent parent, Component s)
  {
    synchronized (soxToAx)
    {
      BSedonaComponent m = soxToAx.get(s.id());
      if (m != null) return m;
      m = new BSedonaComponent(s);
      soxToAx.put(s.id(), m);
      if (parent != null && parent.get(s.name()) == null) parent.add(s.name(), m);
      return m;
    }
  }

////////////////////////////////////////////////////////////////
// BISedonaSpace
////////////////////////////////////////////////////////////////

  public Schema getSchema() throws Exception { return getSoxClient().readSchema(); }

  public BSedonaComponent addComponent(Component parent, sedona.Type type, String name, Value[] config) throws Exception
  {
    SoxComponent c = getSoxClient().add((SoxComponent)parent, type, name, config);
    BSedonaComponent p;
    synchronized (soxToAx) { p = soxToAx.get(parent.id()); }
    return mirror(p, c);
  }

  public void addLink(Component fromComp, Slot fromSlot, Component toComp, Slot toSlot) throws Exception
  {
    throw new UnsupportedOperationException("links cannot be added through this Sox space");
  }

  public void removeComponent(Component comp) throws Exception
  {
    getSoxClient().delete((SoxComponent)comp);
    BSedonaComponent m;
    synchronized (soxToAx) { m = soxToAx.remove(comp.id()); }
    if (m != null && m.getParent() != null) m.getParentComponent().remove(m.getPropertyInParent());
  }

////////////////////////////////////////////////////////////////
// Log
////////////////////////////////////////////////////////////////

  protected void trace(String s) { if (log.isTraceOn()) log.trace(getSpaceName() + ": " + s); }
  protected void msg(String s) { log.message(getSpaceName() + ": " + s); }

  protected static final Log log = Log.getLog("sedona.sox");

  protected final HashMap<Integer, BSedonaComponent> soxToAx = new HashMap<>();
  protected SoxComponent app;
  protected SoxLoadCallbacks load;
  protected SoxTrapCallbacks trap;
  protected SoxSubscribeCallbacks subscribe;
}
