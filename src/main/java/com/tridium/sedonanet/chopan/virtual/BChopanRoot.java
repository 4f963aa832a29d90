package com.tridium.sedonanet.chopan.virtual;

import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Schema;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

/**
 * Root of the virtual Chopan tree. The fault property shows the last error from loading or from
 * the sox session.
 */
public class BChopanRoot extends BVirtualChopanComponent
{
  ////////////////////////////////////////////////////////////////
  // fault
  ////////////////////////////////////////////////////////////////

  /** Slot for the <code>fault</code> property. */
  public static final Property fault = newProperty(Flags.READONLY, "", BFacets.make("fieldWidth", 81));

  /** Get the <code>fault</code> property. */
  public String getFault() { return getString(fault); }

  /** Set the <code>fault</code> property. */
  public void setFault(String v) { setString(fault, v, null); }

  ////////////////////////////////////////////////////////////////
  // Action "forceReload"
  ////////////////////////////////////////////////////////////////

  /** Slot for the <code>forceReload</code> action. */
  public static final Action forceReload = newAction(0, null);

  /** Invoke the <code>forceReload</code> action. */
  public void forceReload() { invoke(forceReload, null, null); }

  //////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////

  /** Type for <code>com.tridium.sedonanet.chopan.virtual.BChopanRoot</code>. */
  public static final Type TYPE = Sys.loadType(BChopanRoot.class);
  
  /** @inheritDoc */
  public Type getType() { return TYPE; }

  ///////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////

  public BChopanRoot() {}
  
  /**
   * Constructor
   */
  BChopanRoot(SoxComponent c)
  { 
    super(c); 
  }
    
  ///////////////////////////////////////////////////////////////
  // Action implementations
  ///////////////////////////////////////////////////////////////

  /**
   * Force a virtual reload.
   */
  public void doForceReload()
  {
    // drop the current chopan subscription and then reload virtual slots
    getChopanGateway().unsubscribeChopan();
    // The session is dropped first. That way subscribeChopan opens a fresh session instead of
    // reusing the open one.
    getChopanGateway().loadVirtualSlots(this);
  }

  ///////////////////////////////////////////////////////////////
  // Virtual implementation
  ///////////////////////////////////////////////////////////////

  /**
   * Load the virtual slots.
   */
  void doLoadVirtualSlots()
  {
    SoxClient sox = getChopanGateway().sox;
    Schema schema = getChopanGateway().schema;

    try
    {
      // Loads the device's ChopanNetwork service components. A device with none is treated as a
      // fault.
      SoxComponent[] comps = sox.load(sox.queryService(schema.type(ChopanNetworkQname)), false);
      if (comps.length == 0) throw new Exception("Device has no Chopan networks");
      syncVirtualSlots(comps);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // On any failure the message is shown in fault and the session is closed.
      setFault(e.getMessage());
      getChopanGateway().unsubscribeChopan();
    }
  }
  
  /**
   * Make the virtual subcomponent
   */
   BVirtualChopanComponent makeVirtualChild(SoxComponent c)
   {
     // ChopanNetwork components get a network node. Any other type falls back to the base class.
     if (c.type.qname.equals(ChopanNetworkQname))
       return new BVirtualChopanNetwork(c);
     else
       return super.makeVirtualChild(c);
   }

  /**
  * This callback is invoked when the virtual
  * component is unsubscribed.
  */
  public void unsubscribed()
  {
    super.unsubscribed();
    // Only unsubscribe chopan when there are
    // no children
    if (getChildComponents().length == 0)
    {
      getChopanGateway().unsubscribeChopan();
    }
  }
  
  
  /**
  * This callback is invoked when the virtual
  * component is removed.
  */
  public void removed(Property p, BValue va, Context cx)
  {
    super.removed(p, va, cx);
    // After a removal, the session is closed only when the root is neither subscribed nor has
    // children.
    if (!isSubscribed() && getChildComponents().length == 0)
    {
      getChopanGateway().unsubscribeChopan();
    }
  }


}
