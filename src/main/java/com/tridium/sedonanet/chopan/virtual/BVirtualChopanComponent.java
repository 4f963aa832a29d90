/*
 * Base for virtual components that mirror a remote Sedona app through a Chopan gateway. Each
 * instance wraps one SoxComponent s and keeps map, an id-keyed table of the virtual children it
 * has created. syncTree reconciles those children with the remote kids: it drops virtual ones
 * whose ids vanished and asks makeVirtualChild for new ones. Loading also subscribes the node with
 * the gateway. Subclasses hook in through makeVirtualChild, doSyncProps, doFwAdd and
 * doFwActionSync. Workbench requests arrive as hidden actions whose argument names the operation
 * by a marker slot. Failures are fired on fwTopic and then rethrown.
 */
package com.tridium.sedonanet.chopan.virtual;

import com.tridium.sedonanet.ui.chopan.BChopanDeviceManager;
import com.tridium.sedonanet.ui.chopan.BChopanPointManager;
import com.tridium.util.ThrowableUtil;
import com.tridium.workbench.propsheet.BPropertySheet;

import javax.baja.agent.AgentList;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.Action;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.IntHashMap;
import javax.baja.virtual.BVirtualComponent;
import javax.baja.workbench.view.BWbView;

import sedona.sox.SoxComponent;

/**
 * BVirtualChopanComponent is the base type of most Chopan objects.
 *
 */
public abstract class BVirtualChopanComponent
  extends BVirtualComponent
  implements IChopan
{
////////////////////////////////////////////////////////////////
// Gateway
////////////////////////////////////////////////////////////////

  protected final BChopanVirtualGateway getChopanGateway()
  {
    return (BChopanVirtualGateway)getVirtualGateway();
  }

////////////////////////////////////////////////////////////////
// Store
////////////////////////////////////////////////////////////////

  /**
   * This will create child objects
   * and subscribe to the Sox protocol.
   */
  final synchronized void loadVirtualSlots()
  {
    // Callers use this final entry point, while subclasses override doLoadVirtualSlots instead.
    doLoadVirtualSlots();
  }

  /**
   * Create child objects - not to be used directly
   */
  synchronized void doLoadVirtualSlots()
  {
    // Children are created before the node is handed to the gateway for subscription.
    syncTree();
    getChopanGateway().subscribe(this, 7);
  }


////////////////////////////////////////////////////////////////
// Tree Sync
////////////////////////////////////////////////////////////////

  /**
   * Syncronize tree of virtual components with
   * actual Sedona components.
   */
  final synchronized void syncTree()
  {
    // A component built with the no-arg constructor has no Sox peer and keeps whatever children it
    // already has.
    if (s == null) return;
    syncVirtualSlots(s.children());
  }

  /**
   * Syncronize tree of virtual components with
   * actual Sedona components.
   */
  final synchronized void syncVirtualSlots(SoxComponent[] kids)
  {
    // Only BVirtualChopanComponent children take part, and isChildLegal admits no other component
    // kind.
    BVirtualChopanComponent[] g = (BVirtualChopanComponent[]) getChildren(BVirtualChopanComponent.class);

    // check which virtual kids have been removed
    gloop:
    for(int i=0; i<g.length; ++i)
    {
      // Matching is by Sox id, not name, so a remote kid that changes its name keeps its existing
      // virtual child and slot name.
      for(int j=0; j<kids.length; ++j)
        if (g[i].s.id() == kids[j].id())
          continue gloop; //same id?  then its still alive

      // not found in the 'kids' array, so its dead
      map.remove(g[i].s.id());
      // Removing the slot also runs removed, which clears the map entry again and unsubscribes the
      // child from the gateway.
      remove(g[i].getPropertyInParent());
    }

    // check each Sedona kid is correctly mapped
    for (int i=0; i<kids.length; ++i)
    {
      // Ids already in map are skipped, so a second sync with no remote change adds nothing.
      if (map.get(kids[i].id()) != null) continue;  // this kid is already mapped
      BVirtualChopanComponent vc = makeVirtualChild(kids[i]);
      // Kids with no virtual counterpart are kept out of both the tree and the map; in this base
      // class that is every kid.
      if (vc == null) continue;
      // Enforces one virtual child per Sox id.
      if (map.put(kids[i].id(), vc) != null) throw new IllegalStateException("sox component already mapped: " + kids[i].name() + ", id = " + kids[i].id());
      // The virtual child's slot name is the remote kid's name.
      add(kids[i].name(), vc);
    }
  }

  /**
   * The base returns null, so a plain component mirrors no children; the device overrides this to
   * create point children.
   */
  BVirtualChopanComponent makeVirtualChild(SoxComponent kid) { return null; }


////////////////////////////////////////////////////////////////
// Props Sync
////////////////////////////////////////////////////////////////

  /**
   * Update the baja properties with actual Sedona values.
   */
  final synchronized void syncProps()
  {
    doSyncProps();
  }

  /**
   * Update the baja properties with actual Sedona values.
   */
  synchronized void doSyncProps()
  {
  }

////////////////////////////////////////////////////////////////
// Sub / Unsub
////////////////////////////////////////////////////////////////

  public void subscribed()
  {
    // sub tree first
    syncTree();

    // then sub this node
    super.subscribed();
  }

  public void unsubscribed()
  {
    super.unsubscribed();
  }

  public void removed(Property prop, BValue oldValue, Context cx)
  {
    // Treats the removed value as a virtual child, and drops its map entry and gateway
    // subscription by Sox id before the framework finishes the removal.
    BVirtualChopanComponent vc = (BVirtualChopanComponent) oldValue;
    map.remove(vc.s.id());

    BChopanVirtualGateway gw = getChopanGateway();
    gw.unsubscribe(vc);

    super.removed(prop, vc, cx);
  }

////////////////////////////////////////////////////////////////
// isChildLegal
////////////////////////////////////////////////////////////////

  /** Only child objects which are descendents of BVirtualChopanComponent will be allowed. */
  public final boolean isChildLegal(BComponent kid)
  {
    return super.isChildLegal(kid)
        && (kid instanceof BVirtualChopanComponent);
  }

////////////////////////////////////////////////////////////////
// fw action
////////////////////////////////////////////////////////////////

  public BValue fwAction(BComponent arg)
  {
    return invoke(fwAction, arg, null);
  }

  /**
   * fwAction is flagged ASYNC while fwActionSync is not, and both end in the same doFwAction
   * dispatch.
   */
  public final static Action fwAction = newAction(Flags.HIDDEN|Flags.ASYNC, new BComponent(), null);

  public BValue fwActionSync(BComponent arg)
  {
    return invoke(fwActionSync, arg, null);
  }

  public final static Action fwActionSync = newAction(Flags.HIDDEN, new BComponent(), null);

  public void fireFwTopic(BComponent arg)
  {
    fire(fwTopic, arg, null);
  }

  public final static Topic fwTopic = newTopic(Flags.HIDDEN, null);

  public BValue doFwAction(BComponent arg, Context cx)
  {
    try
    {
      // The first marker slot found picks the operation, checked in the order add, delete, save;
      // an argument with none of them yields null.
      if (arg.get("fwActionAdd") != null) return doFwAdd(arg, cx);
      if (arg.get("fwActionDelete") != null) return doFwDelete(arg, cx);
      if (arg.get("fwActionSave") != null) return doFwSaveApp();
    }
    catch(ActionInvokeException aie)
    {
      // Only ActionInvokeException is reported on fwTopic; any other exception propagates without
      // a topic event.
      Throwable th = aie.getCause();

      BComponent msg = new BComponent();
      msg.add("msg", BString.make(aie.getMessage()));
      msg.add("details", BString.make(ThrowableUtil.dumpToString(th)));

      // The message and a stack dump of the cause go out on the topic before the rethrow, so
      // listeners learn of the failure as well as the invoker.
      fireFwTopic(msg);
      throw aie;
    }

    return null;
  }

  public BValue doFwActionSync(BComponent arg, Context cx)
  {
    return doFwAction(arg, cx);
  }

  /** Workbench add action - can be implemented on a case by case basis */
  BValue doFwAdd(BComponent arg, Context cx)
  {
    return null;
  }

  /** Workbench delete action */
  BValue doFwDelete(BComponent arg, Context cx)
  {
    BChopanVirtualGateway gw = getChopanGateway();

    // Each BString child of the argument names one remote child of s to delete.
    BString[] names = (BString[])arg.getChildren(BString.class);
    for (int i=0; i<names.length; ++i)
    {
      String name = names[i].getString();
      try
      {
        // The loop stops at the first failure, and names deleted before it stay deleted.
        gw.sox.delete(s.child(name));  // issue delete Sox command
      }
      catch(Exception e)
      {
        String msg = "Could not delete '" + names[i] + '\'';
        BChopanVirtualGateway.log.error(msg, e);
        throw new ActionInvokeException(msg, e);
      }
    }

    return null;
  }

  /** Workbench save action */
  BValue doFwSaveApp()
  {
    try
    {
      BChopanVirtualGateway.log.message("Saving App");
      BChopanVirtualGateway gw = getChopanGateway();

      // Saving targets the whole remote app loaded through the gateway's Sox client, whichever
      // node received the request.
      SoxComponent sApp = gw.sox.loadApp();
      gw.sox.invoke(sApp, sApp.slot("save"), null);
    }
    catch(Exception e)
    {
      BChopanVirtualGateway.log.error("Could not save the remote app", e);
      throw new ActionInvokeException("Could not save the remote app", e);
    }

    return null;
  }

////////////////////////////////////////////////////////////////
// Agents
////////////////////////////////////////////////////////////////

  public AgentList getAgents(Context cx)
  {
    AgentList list = super.getAgents(cx);
    // Only workbench views are filtered, and other agent types pass through; i is stepped back
    // after each removal so the element shifted into that place is not skipped.
    for(int i=0; i<list.size(); ++i)
    {
      TypeInfo t = list.get(i).getAgentType();
      if (t.is(BWbView.TYPE))
      {
        if (t.is(BChopanDeviceManager.TYPE) ||
            t.is(BChopanPointManager.TYPE) ||
            t.is(BPropertySheet.TYPE)) continue;
        list.remove(i--);
      }
    }
    return list;
  }

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  private final void initMap() { map = new IntHashMap(); }
  /**
   * Subclasses pass in the remote component they mirror; map starts empty in both constructors.
   */
  BVirtualChopanComponent(SoxComponent s) { initMap(); this.s = s; }
  public BVirtualChopanComponent()      { initMap(); }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  SoxComponent s;
  IntHashMap map;

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BVirtualChopanComponent.class);
}
