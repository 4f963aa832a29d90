/*
 * Presents the app of a Sedona device, reached through a BSoxDeviceGateway, as a sox-backed
 * component space that opens lazily and closes itself. The first load of the root component opens
 * a SoxClient, opens the space, forwards the app into the root and starts a Watchdog thread. Later
 * root loads only forward the app again. The space closes when the client reports closure, or when
 * the watchdog finds no subscribed component and no recent touch. Closing resets the root to an
 * unloaded app and swaps the gateway in its parent for a fresh instance, and client, watchdog and
 * close logic synchronize on this space.
 */
package com.tridium.sedonanet.soxgw;

import com.tridium.nsedona.sox.BSoxSpace;
import com.tridium.nsedona.sox.SoxLoadCallbacks;
import com.tridium.nsedona.sox.SoxSubscribeCallbacks;
import com.tridium.nsedona.sox.SoxTrapCallbacks;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.util.StringUtil;
import com.tridium.sedonanet.driver.BISedonaDevice;
import com.tridium.space.BGateway;
import com.tridium.space.BIGatewaySpace;
import com.tridium.sys.schema.ComponentSlotMap;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

import sedona.Schema;
import sedona.Slot;
import sedona.Value;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

/**
 *  The BSoxGatewaySpace is the component space of a Sedona
 *  device reached through a gateway over a sox client.
 *
 */
public class BSoxGatewaySpace extends BSoxSpace implements BIGatewaySpace, SoxClient.Listener
{
    public Type getType() { return TYPE; }
    public final static Type TYPE = Sys.loadType(BSoxGatewaySpace.class);

    /**
     * The callbacks installed here replace the base load, trap and subscribe handling; no
     * connection is made until the root component is first loaded.
     */
    public BSoxGatewaySpace(BSoxDeviceGateway gateway, BHost host, BISession session)
    {
      super(gateway.getGatewaySchemeId(), LexiconText.make("nsedona", "nav.soxSpace"), gateway.getGatewaySchemeOrd());
      this.gateway = gateway;
      this.host = host;
      this.session = session;
      // Read once from the device's display name, so a later rename does not change the id this
      // space reports.
      uniqueId = ((BComplex) getSedonaDevice()).getDisplayName(null);
      setLoadCallbacks(new Load(this));
      setTrapCallbacks(new Trap(this));
      setSubscribeCallbacks(new GwSub(this));
      setRootComponent(BSedonaComponent.makeUnloadedApp());
    }


//////////////////////////////////////////////////////////////////////////
// Gateway SpaceNavNode
//////////////////////////////////////////////////////////////////////////
    
    public BGateway getGateway() { return gateway; }
    public final BISedonaDevice getSedonaDevice() { return gateway.getSedonaDevice(); }    
    public SoxClient getSoxClient() { return client; }    


//////////////////////////////////////////////////////////////////////////
// Open and Close
//////////////////////////////////////////////////////////////////////////

    /**
      * Open the sox client and the space on the first load
      * of the root component, then load the app into it.
      */
      private final synchronized void openGatewaySpace(BSedonaComponent root)
      {
        // this logic concurrently interleaves with closeSpace
        // and a subsequent load call back; in all cases
        // we only want to open the space one time
        
        if (client != null)
        {
          // An earlier root load already opened the client, so the app is only forwarded into the
          // root again, without reconnecting or starting a second watchdog.
          root.fw(9900, app, null, null, null);

          if(!watchdog.isAlive)
            msg("(internal warning): client open but watchdog is dead");

          return;
        }
    
        // The client is connected before the space is opened and the app forwarded, and the
        // watchdog starts last; if openSoxClient throws, the space is already closed and no
        // watchdog is created.
        openSoxClient();
        openSpace();     
        root.fw(9900, app, null, null, null); 
        watchdog = new Watchdog(gateway.getNavOrd().toString());
        watchdog.start();
      }

    /** 
      * Open the sox client.
      */
      private final synchronized SoxClient openSoxClient()
      {
        if (client != null)
        {
          msg("sox client already open for gateway space");
          return client;
        }

        try
        {
          trace("opening sox client");

          BISedonaDevice device = getSedonaDevice();
          client = device.makeSoxClient();
          // Registering this space as listener before connect lets soxClientClosed tear the space
          // down whenever the connection ends.
          client.addListener(this);
          client.connect();
        }
        catch(Schema.MissingKitManifestException err)
        {
          // Any failure first closes the space, which leaves client null again, then rethrows as a
          // BajaRuntimeException; a missing kit manifest gets a formatted message.
          String str = StringUtil.formatMissingManifestException(err);
          closeSpace();
          throw new BajaRuntimeException("could not create sox client:\n" + str, err);            
        }
        catch(Exception err)
        {
          closeSpace();
          throw new BajaRuntimeException("could not create sox client:\n" + err, err);            
        }

        return client;
      } 
    
      /**
       *  Connection has been closed, do cleanup.
       */
      protected synchronized void closeSpace()
      {
        trace("closing space");
    
        // This may run more than once (watchdog, client close listener, failed open);
        // closeSoxClient returns at once when client is already null.
        super.closeSpace();
          
        closeSoxClient();
    
        // the close space can be called multiple times
    
        soxToAx.clear(); 
        app = null;           // don't reuse anymore
    
        // Clears the loop flag before interrupting, so the watchdog exits even if the interrupt
        // lands outside its sleep.
        if (watchdog != null) { watchdog.isAlive = false;  watchdog.interrupt(); }
    
        // change the root component back to an unloaded app when closed
        // remove all children, then unsubscribe everything in its slot map
    
        BComponent comp = getRootComponent();
    
        // The slot map is fetched before removeAll so that, once the children are gone, its
        // subscriptions can be dropped and its broker props marked unloaded.
        ComponentSlotMap map = (ComponentSlotMap) comp.fw(1);
    
        comp.removeAll(Context.commit);
        map.unsubscribeAll(); 
        map.setBrokerPropsLoaded(false);
    
        setRootComponent(BSedonaComponent.makeUnloadedApp());
    
        // revert device back to unloaded
    
        Property prop = gateway.getPropertyInParent();
        // The gateway is replaced in its parent by a new instance of the same type that keeps only
        // the applied category mask, dropping any state the old one held.
        BSoxDeviceGateway g = (BSoxDeviceGateway) gateway.getType().getInstance();
        g.setCategoryMask(gateway.getAppliedCategoryMask(), null);
        BComplex parent = gateway.getParent().asComplex();
        parent.set(prop, g, null);
      }
    
      /**
        * Close the Sox client socket itself
        */
      private final synchronized void closeSoxClient()
      { 
        if (client == null) return;
    
        try
        {
          // The listener is removed before close, so this space is not notified of a close it
          // started itself.
          client.removeListener(this);
          if (!client.isClosed()) client.close();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        finally
        {
          // Cleared in finally so even a failing close leaves client null, which openGatewaySpace
          // treats as not open.
          client = null;
        }
      }
    
      /**
       * Listener callback from close.
       */
      public void soxClientClosed(SoxClient client)
      {
        closeSpace(); 
      }

//////////////////////////////////////////////////////////////////////////
// BISpace/BoxelSpace Mixins
//////////////////////////////////////////////////////////////////////////

    public BHost getHost() { return host; }
    public BISession getSession() { return session; }
    public BOrd getAbsoluteOrd() { return gateway.getNavOrd(); }
    /**
     * Host and session ords are the gateway's own ords followed by its gateway scheme ord.
     */
    public BOrd getOrdInHost() { return BOrd.make(gateway.getOrdInHost(), gateway.getGatewaySchemeOrd()); }
    public BOrd getOrdInSession() { return BOrd.make(gateway.getOrdInSession(), gateway.getGatewaySchemeOrd()); }

    public BOrd getNavOrd() { return BOrd.make(gateway.getNavOrd(), "slot:/"); }    
    public BINavNode getNavParent() { return gateway; }   

    /**
     * Calls with id 110 restart the watchdog's idle timer; every id is then forwarded to the base
     * implementation.
     */
    public Object fw(int id, Object a, Object b, Object c, Object d)
    {
      // keep watchdog alive
      if (id == 110 && watchdog != null) watchdog.touch();

      // forward
      return super.fw(id, a, b, c, d);
    }

    ////////////////////////////////////////////////////////////////
    // Identity
    ////////////////////////////////////////////////////////////////

    public String getUniqueId()
    {
      return uniqueId;
    }

    private final BHost host;
    private final BISession session;
    protected final BSoxDeviceGateway gateway;

    private Watchdog watchdog;
    /**
     * Non-null from openSoxClient until closeSoxClient clears it.
     */
    protected SoxClient client; 
    
    private final String uniqueId;
    

//////////////////////////////////////////////////////////////////////////
// Gateway Watchdog
//////////////////////////////////////////////////////////////////////////

  /**
    *  Watch dog to close connection if unsubscribed
    */
  private class Watchdog extends Thread
  {   
    public Watchdog(String name)
    {
      super(name);
      init();
    }

    public void run()
    {
      // lastTouch is reset to now when the loop starts, so the idle period counts from thread
      // start rather than from the zero set in init.
      for(lastTouch = Clock.ticks(); isAlive;)
      {
        try
        {
          // Polls every 10 seconds. With nothing subscribed and the last touch at 0s, a check at
          // 20s does not close because the test is strictly greater, while a check at 30s exceeds
          // 20s and closes the space.
          if ( !isForceCloseCondition() )
          {
            Thread.sleep(10000L); 
            continue;
          }

          trace("watchdog closing space");

          closeSpace();
          break;  // Gateway Spaces are one time only, so no recovery
        }
        catch(InterruptedException err)
        {
          // Restores the interrupt flag; the loop then rechecks isAlive, which closeSpace clears
          // before interrupting.
          Thread.currentThread().interrupt();
        }   
      } 
    } 

    private final synchronized boolean isForceCloseCondition()
    {
      // Any subscribed component keeps the space open regardless of idle time.
      BComponent[] kids = getAllComponents();
      for(int i=0; i<kids.length; i++)
        if (kids[i].isSubscribed()) return false;


      boolean isForce = false;
      long max = BRelTime.makeSeconds(20).getMillis();
      if (lastTouch + max < Clock.ticks())
      {
        isForce = true; 
      }

      return isForce;
    }

    synchronized void touch()
    {
      lastTouch = Clock.ticks();
    }

    private final void init()
    {
      isAlive = true;
      lastTouch = 0;
    }

    /**
     * Volatile because closeSpace clears it from other threads while run polls it.
     */
    public volatile boolean isAlive;
    private long lastTouch;
  }

//////////////////////////////////////////////////////////////////////////
// Sox Component Loading
//////////////////////////////////////////////////////////////////////////

    /**
     * Call backs for loading a Sedona application.
     * Note this callback can be called repeatedly.
     */
    class Load extends SoxLoadCallbacks  
    {
      public Load(BSoxGatewaySpace space) 
      {   
        super(space);   
      } 
  
      public void loadSlots(BComponent target) 
      { 
        // Only a load of the root opens the gateway space, and it does so before the base load
        // runs; other components go straight to the base callbacks.
        if (target == space.getRootComponent())
        {
          openGatewaySpace((BSedonaComponent)target);
        }
        
        super.loadSlots(target);
      }
    }

////////////////////////////////////////////////////////////////
// Trap
////////////////////////////////////////////////////////////////

    class Trap extends SoxTrapCallbacks
    {
      public Trap(BSoxSpace space) { super(space); }

      protected BValue invoke(SoxComponent target, Slot action, Value arg, Context cx)
      {
        // Terminating actions run on their own ForceDisconnectAction thread with the current
        // client, and null is returned at once instead of a result.
        if (this.isTerminator(action))
        {
          // For Trap with forced disconnect
          (new SoxTrapCallbacks.ForceDisconnectAction(client, target, action, arg)).start();
          return null;
        }
        else
        {
          return super.invoke(target, action, arg, cx);
        }
      }

    }

//////////////////////////////////////////////////////////////////////////
// Subscribe
//////////////////////////////////////////////////////////////////////////

    class GwSub extends SoxSubscribeCallbacks
    {
      /**
       * Constructor.
       */
      public GwSub(BSoxGatewaySpace gwspace) 
      {
        super(gwspace);
      }

      public synchronized void unsubscribe(BComponent[] list)
      {
        // Touching before the unsubscribe gives the space a fresh 20 seconds after its last
        // subscriber leaves.
        watchdog.touch();
        super.unsubscribe(list);
      }
    }


}
