// Stand-in for nsedona's com.tridium.nsedona.sox.BSoxSpace: a component space mirroring the app of a
// Sedona device through a SoxClient. The root is a BSedonaComponent; each loaded Sedona component
// gets a BSedonaComponent mirror, kept in soxToAx by Sedona id (which is its handle here). Loading a
// mirror's slots runs the load callbacks; a subscribed mirror follows the device's events; a delete
// (fw 112) deletes on the device, and its undelete adds the components again.
package com.tridium.nsedona.sox;

import com.tridium.nsedona.sys.BISedonaSpace;
import com.tridium.nsedona.sys.BSedonaComponent;

import com.tridium.sys.transfer.DeleteOp;

import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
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

  /** The mirror of a Sedona component by its id (an Integer, or its text); the root's too */
  public BComponent resolveByHandle(Object handle)
  {
    int id = Integer.parseInt(String.valueOf(handle));
    BComponent root = getRootComponent();
    if (root instanceof BSedonaComponent && ((BSedonaComponent)root).s() != null && ((BSedonaComponent)root).s().id() == id) return root;
    synchronized (soxToAx) { return soxToAx.get(id); }
  }

  /** A mirror's handle is its Sedona id */
  public String handleOf(BComponent c)
  {
    Component s = c instanceof BSedonaComponent ? ((BSedonaComponent)c).s() : null;
    return s != null ? String.valueOf(s.id()) : super.handleOf(c);
  }

  public BComponent findByHandle(Object handle)
  {
    try { return resolveByHandle(handle); }
    catch (NumberFormatException e) { return null; }
  }

  public void loadSlots(BComponent c)
  {
    if (load != null) load.loadSlots(c);
  }

  /** Subscribe the mirror's Sedona component on the device; its events update the mirror */
  public void subscribe(BSedonaComponent m)
  {
    SoxClient client = getSoxClient();
    if (client == null || !(m.s() instanceof SoxComponent)) return;
    SoxComponent c = (SoxComponent)m.s();
    c.listener = (x, what) -> m.syncSlots();
    try { client.subscribe(c, 7); }
    catch (Exception e) { log.error(getSpaceName() + ": cannot subscribe " + c, e); }
  }

  public void unsubscribe(BSedonaComponent m)
  {
    if (subscribe != null) subscribe.unsubscribe(new BComponent[] { m });
  }

  /** fw(112, mark, cx): the delete of the marked mirrors' components on the device */
  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    if (id == 112) return new SoxDeleteOp((Mark)a, (Context)b);
    return super.fw(id, a, b, c, d);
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
    return mirror((BSedonaComponent)resolveByHandle(parent.id()), c);
  }

  public void addLink(Component fromComp, Slot fromSlot, Component toComp, Slot toSlot) throws Exception
  {
    getSoxClient().link('a', (SoxComponent)fromComp, fromSlot, (SoxComponent)toComp, toSlot);
  }

  public void removeComponent(Component comp) throws Exception
  {
    getSoxClient().delete((SoxComponent)comp);
    BSedonaComponent m;
    synchronized (soxToAx) { m = soxToAx.remove(comp.id()); }
    if (m != null && m.getParent() != null) m.getParentComponent().remove(m.getPropertyInParent());
  }

  /**
   * Deletes the marked components on the device; undelete adds each again, with its type, name and
   * config, under its parent (not its descendants)
   */
  class SoxDeleteOp extends DeleteOp
  {
    SoxDeleteOp(Mark mark, Context cx)
    {
      super(mark, cx);
      this.mark = mark;
    }

    public void delete() throws Exception
    {
      for (int i = 0; i < mark.size(); i++)
      {
        BSedonaComponent m = (BSedonaComponent)mark.getValue(i);
        deleted.add(new Component[] { ((BSedonaComponent)m.getParent()).s(), m.s() });
        removeComponent(m.s());
      }
    }

    public void undelete() throws Exception
    {
      for (Component[] d : deleted)
      {
        Slot[] config = d[1].type.configProps();
        Value[] values = new Value[config.length];
        for (int i = 0; i < config.length; i++) values[i] = d[1].get(config[i]);
        addComponent(d[0], d[1].type, d[1].name(), values);
      }
      deleted.clear();
    }

    private final Mark mark;
    private final ArrayList<Component[]> deleted = new ArrayList<>();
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
