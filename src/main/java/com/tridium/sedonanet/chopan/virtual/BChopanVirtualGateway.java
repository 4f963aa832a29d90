/*
 * Exposes a Sedona device's Chopan networks as virtual components by mirroring sox components over
 * a sox session. loadVirtualSlots opens the session on demand through subscribeChopan, which
 * connects, reads and checks the schema, and starts an EventThread. Virtual components then
 * register in map by sox id through subscribe and leave it through unsubscribe. Sox change
 * callbacks are queued in eventQ and applied by the EventThread, which looks up the mapped
 * component and syncs its tree or its properties. unsubscribeChopan closes the session and clears
 * the queue, the map and root's children; it runs on setup failure, on an unexpected close and
 * when a new root is made.
 */
package com.tridium.sedonanet.chopan.virtual;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IntHashMap;
import javax.baja.util.Queue;
import javax.baja.virtual.BVirtualComponent;
import javax.baja.virtual.BVirtualComponentSpace;
import javax.baja.virtual.BVirtualGateway;
import javax.baja.virtual.VirtualCacheCallbacks;

import sedona.Schema;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.sox.SoxComponentListener;

/**
 * BChopanVirtualGateway exposes the Chopan networks of a
 * Sedona device as virtual components over a sox session.
 */
public final class BChopanVirtualGateway extends BVirtualGateway
       implements SoxComponentListener, SoxClient.Listener
{
  /**
   * lock, eventQ and map are plain fields, so they are created here before any callback can use
   * them.
   */
  public BChopanVirtualGateway() { initialize(); }

  //////////////////////////////////////////////////////////////
  // Action "submitServerDeviceDiscoveryJob"
  //////////////////////////////////////////////////////////////
  
  /** Slot for the <code>submitServerDeviceDiscoveryJob</code> action. */
  public static final Action submitServerDeviceDiscoveryJob = newAction(Flags.HIDDEN, null);
  
  /** Invoke the <code>submitServerDeviceDiscoveryJob</code> action. */
  public final BOrd submitServerDeviceDiscoveryJob() { return (BOrd)invoke(submitServerDeviceDiscoveryJob, null, null); }

  //////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////
  
  /** Type for <code>com.tridium.sedonanet.chopan.virtual.BChopanVirtualGateway</code>. */
  public static final Type TYPE = Sys.loadType(BChopanVirtualGateway.class);
  
  /** @inheritDoc */
  public final Type getType() { return TYPE; }

  /**
   * Get parent device.
   */
  public final BSedonaBaseDevice getDevice() { return (BSedonaBaseDevice)getParent(); }

  /**
   * Get parent root.
   */
  public final BChopanRoot getChopanRoot() { return root; }

////////////////////////////////////////////////////////////////
// VirtualSpace
////////////////////////////////////////////////////////////////

  /**
   * Make the virtual space
   */
  protected final BVirtualComponentSpace makeVirtualSpace()
  {
    // The space keeps the base implementation but replaces its cache callbacks, so that the
    // maximum virtual cache life it reports is MaxChopanCacheLife.
    BVirtualComponentSpace v = super.makeVirtualSpace();
    VirtualCacheCallbacks vc  =
      new VirtualCacheCallbacks(v)
      {
        public BRelTime getMaxVirtualCacheLife()
          { return MaxChopanCacheLife; }
      };
    v.setVirtualCacheCallbacks(vc);
    return v;
  }

  /**
   * Make the virtual root
   */
  protected final BVirtualComponent makeVirtualRoot()
  {
    // Teardown runs before root is reassigned, so it clears the old root's children and the map
    // entries that still refer to the old session.
    if (root != null) unsubscribeChopan();
    root = new BChopanRoot();
    return root;
  }

  //////////////////////////////////////////////////////////////
  // Implementation
  //////////////////////////////////////////////////////////////
  
  protected final Property addVirtualSlot(BVirtualComponent v, String name) { return null; }

  public final void loadVirtualSlots(BVirtualComponent v)
  {
    // open the sox session if needed, then load the component's slots
    BVirtualChopanComponent vc  = (BVirtualChopanComponent)v;
    // Slots load only if a session is open or could be opened. On failure, subscribeChopan has
    // already set the root fault and torn everything down; load errors are only logged.
    if (subscribeChopan())
    {
      try { vc.loadVirtualSlots(); }
      catch (Exception e) { log.error(e.getMessage()); }
    }
  }

  /**
   * Open the sox connection and start the EventThread.
   */
  final boolean subscribeChopan()
  {
    try
    {
      synchronized(lock)
      {
        // The fault is cleared on every call, even when an open session is simply reused.
        root.setFault("");  // clear any previous errors
        BSedonaBaseDevice device = getDevice();
        if (device.isDown())
          throw new Exception("Device is down; cannot open Chopan virtual gateway");

        // An open session is reused as is; only a missing or closed client is replaced.
        if (sox != null && !sox.isClosed()) return true;

        sox = device.makeSoxClient(false);

        if (log.isTraceOn())
          log.trace("subscribeChopan");

        sox.connect();
        // Registering as the client listener routes an unexpected close to soxClientClosed.
        sox.addListener(this);
        // The schema is kept for the root's network query. The kit check and the three type checks
        // that follow throw into the catch below, which tears the session down.
        schema = sox.readSchema();

        // make sure the device has the chopan kit
        if (schema.kit("chopan") == null) throw new Exception("Device does not have the chopan kit installed");

        // make sure we have the correct types
        requireType(schema, "chopan::ChopanNetwork");
        requireType(schema, "chopan::ChopanDevice");
        requireType(schema, "chopan::ChopanPoint");
        (eventThread = new EventThread()).start();
      }
    }
    catch (Exception e)
    {
      // Any failure, including a device that is down, records the message as the root fault,
      // closes whatever was opened and returns false.
      log.error("Failed to read chopan configuration from remote device", e);
      root.setFault(e.getMessage());
      unsubscribeChopan();
      return false;
    }
    return true;
  }

  /**
   * Called when client is closed unexpectedly.
   */
  public final void soxClientClosed(SoxClient c)
  {
    // The fault is set before teardown, so it stays on the root after its children are removed.
    root.setFault("Sox session unexpectedly closed");
    log.error("Lost sox connection - shutting down the chopan gateway");
    unsubscribeChopan();
  }

  /**
   * Close sox connection and stop EventThread.
   */
  final void unsubscribeChopan()
  {
    if (log.isTraceOn())
      log.trace("unsubscribeChopan");

    // sox is read once into a local, so the check and the close act on the same client; the shared
    // fields are then reset under lock.
    SoxClient client = sox;
    if(client!=null && !client.isClosed()){
        client.removeListener(this);
        client.close();
    }
    
    synchronized (lock)
    {
      // Nulling sox with the queue emptied lets the EventThread leave its loop at its next check.
      // Clearing root and map discards every mirrored component.
      sox = null;
      eventQ.clear();
      root.removeAll();
      map.clear();
    }
  }

  private final sedona.Type requireType(Schema s, String encodedType)
    throws Exception
  {
    sedona.Type t = s.type(encodedType);
    // Returns the type only when the schema defines it and throws otherwise.
    if (t != null) return t;
    throw new Exception("chopanClient kit does not define type: " + encodedType);
  }

  ///////////////////////////////////////////////////////////////
  // Subscribe/Unsubscribe Callbacks
  ///////////////////////////////////////////////////////////////

  /**
   * Subscribe sox component with specified mask.
   */
  final void subscribe(BVirtualChopanComponent vc, int mask)
  {
    // only subscribe if mapped to a sox component
    if (vc.s == null) return;

    // map is keyed by sox component id so the EventThread can route change events back to this
    // component. The listener set next sends changes to changed(), and a failed subscribe undoes
    // the mapping.
    synchronized(map) { map.put(vc.s.id(), vc); }

    vc.s.listener = this;
    try { sox.subscribe(vc.s, mask); }
    catch(Exception e) { e.printStackTrace(); unsubscribe(vc); }
  }

  /**
   * Unsubscribe specified sox component.
   */
  final void unsubscribe(BVirtualChopanComponent vc)
  {
    // only unsubscribe if mapped to a sox component
    if (vc.s == null) return;
    
    try
    {
      synchronized(map) { map.remove(vc.s.id()); }
      vc.s.listener = null;
      // Mask 7 sets all three bits, 0x01, 0x02 and 0x04, that the EventThread tests.
      if(sox!=null)
          sox.unsubscribe(vc.s, 7);
    }
    catch(Exception e){ e.printStackTrace(); }
  }

  ///////////////////////////////////////////////////////////////
  // Event
  ///////////////////////////////////////////////////////////////
  
  class Event
  {
    public Event(SoxComponent s, int mask) { this.s = s; this.mask = mask; }
    
    public final SoxComponent s;
    public final int mask;
    
  }

  ///////////////////////////////////////////////////////////////
  // EventThread
  ///////////////////////////////////////////////////////////////
  
  class EventThread extends Thread
  {
    public EventThread()
      { super(getDevice().getName()+"_EventThread"); }
      
    public void run()
    {
      // The loop runs only while this thread is the gateway's current eventThread, so starting a
      // new thread retires the old one after its current wait or event.
      while(eventThread == this)
      {
        try
        {
          // dequeue gives null when the queue is empty. While a session exists the thread waits up
          // to 10000 ms on eventQ, and it exits once sox is null.
          Event event = (Event)eventQ.dequeue();
          if (event == null) 
          {
            if (sox != null)
            {
              synchronized(eventQ) { eventQ.wait(10000L); }
              continue;
            }
            else 
            {
              break;
            }
          }

          // lookup the mapped baja component
          BVirtualChopanComponent vc = null;
          // An event for a component that is no longer in map, for example one unsubscribed after
          // the event was queued, is dropped.
          synchronized(map) { vc = (BVirtualChopanComponent)map.get(event.s.id()); }
          if (vc == null)
          {
              if(event.s==null)
              {
                  log.error("Null sox component in event");
                  continue;
              }
              if(log.isTraceOn())
                  log.trace("event component not mapped: " + event.s.name());
              continue;
          }

          // if the tree changed, sync the tree
          if ((event.mask & 0x01) != 0) vc.syncTree();

          // if props changed, sync the props
          if ((event.mask & 0x04) != 0 ||
              (event.mask & 0x02) != 0)
              vc.syncProps();
        }
        catch(Exception e)
        {
          // An exception from a sync is printed, and the thread moves on to the next event.
          e.printStackTrace();
          continue;
        }
      }

      if (log.isTraceOn())
        log.trace(Thread.currentThread().getName() + " thread exiting");
    }

  }

  ///////////////////////////////////////////////////////////////
  // Listener
  ///////////////////////////////////////////////////////////////
  
  /**
   * A sox component has changed.
   */
  public final void changed(SoxComponent s, int mask)
  {
    // This callback only enqueues, so it returns at once and the syncing happens on the
    // EventThread.
    eventQ.enqueue(new Event(s, mask));
  }
  
  public final BOrd doSubmitServerDeviceDiscoveryJob(Context cx)
  {
    // Returns the ORD of the submitted server discovery job for the parent device.
    BLearnChopanServersJob job = new BLearnChopanServersJob(getDevice());
    return job.submit(cx);
  }

////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////
  
  private final void initialize()
  {
    lock   = new Object();
    eventQ = new Queue();
    map    = new IntHashMap();
  }

  // Cache lasts 10 seconds unless overridden by system property
  private static final BRelTime MaxChopanCacheLife =
    BRelTime.make(Long.getLong("chopan.virtual.cache.maxLifeDefault", 10000));
    
    /**
     * This log is shared by the gateway and its EventThread, and several messages are guarded by
     * isTraceOn.
     */
    public static final Log log = Log.getLog("sedona.chopan.gateway");

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  private Object lock;
  /**
   * sox and schema are null while no session is open.
   */
  SoxClient sox;
  Schema schema;
  BChopanRoot root;
  Queue eventQ;
  /**
   * The field is volatile because the running EventThread reads it in its loop test while
   * subscribeChopan writes it from another thread.
   */
  volatile EventThread eventThread;
  /**
   * Maps sox component id to virtual component. Its own monitor guards it in subscribe,
   * unsubscribe and the EventThread, and it is cleared under lock.
   */
  IntHashMap map;  
}
