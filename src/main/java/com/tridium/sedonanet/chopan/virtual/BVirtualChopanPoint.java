package com.tridium.sedonanet.chopan.virtual;

import javax.baja.status.BIStatusValue;
import javax.baja.status.BStatus;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Slot;
import sedona.Str;
import sedona.Value;
import sedona.sox.SoxComponent;

/**
 * BVirtualChopanPoint is an abstract base class for all of the concrete point implementations.
 *
 */
public abstract class BVirtualChopanPoint
  extends BVirtualChopanComponent
  implements BIStatusValue
{

  ////////////////////////////////////////////////////////////////
  // Property "uri"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>uri</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#getUri
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#setUri
   */
  public static final Property uri = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the <code>uri</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#uri
   */
  public String getUri() { return getString(uri); }
  
  /**
   * Set the <code>uri</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#uri
   */
  public void setUri(String v) { setString(uri,v,null); }

  ////////////////////////////////////////////////////////////////
  // Property "statusCode"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>statusCode</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#getStatusCode
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#setStatusCode
   */
  public static final Property statusCode = newProperty(Flags.READONLY, 0, BFacets.make("radix", 16));
  
  /**
   * Get the <code>statusCode</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#statusCode
   */
  public int getStatusCode() { return getInt(statusCode); }
  
  /**
   * Set the <code>statusCode</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#statusCode
   */
  public void setStatusCode(int v) { setInt(statusCode,v,null); }

  ////////////////////////////////////////////////////////////////
  // Property "writable"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>writable</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#getWritable
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#setWritable
   */
  public static final Property writable = newProperty(Flags.READONLY|Flags.HIDDEN, false, null);
  
  /**
   * Get the <code>writable</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#writable
   */
  public boolean getWritable() { return getBoolean(writable); }
  
  /**
   * Set the <code>writable</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint#writable
   */
  public void setWritable(boolean v) { setBoolean(writable,v,null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  /** The type for this object */
  public static final Type TYPE = Sys.loadType(BVirtualChopanPoint.class);

  /** Return this components type */
  public Type getType() { return TYPE; }


  ///////////////////////////////////////////////////////////
  // Lifecycle
  ///////////////////////////////////////////////////////////
  public BVirtualChopanPoint()
  {
  }

  public BVirtualChopanPoint(SoxComponent p)
  {
    super(p);
    // Fill the properties from the Sedona component as soon as the shadow is built.
    syncProps();
  }
  
  /**
   * Sync the properties with the sedona shadow
   */
  synchronized void doSyncProps()
  {
    setUri(s.getStr("uri"));
    setStatusCode(s.getInt("statusCode"));
    
    // A point counts as writable exactly when its Sedona component has an "in" slot. This flag
    // drives the value slot, the qname and the type name.
    boolean writable = s.slot("in") != null;
    setWritable(writable);
  }

  public final boolean isWritable() { return getWritable(); }

  public final String getValSlotName()
  {
    // Writable points mirror their "in" slot and read-only points their "out" slot.
    return isWritable() ? "in" : "out";
  }

  ///////////////////////////////////////////////////////////
  // Implementation
  ///////////////////////////////////////////////////////////

  /**
   * Get the config property values for this shadow
   */
  public Value[] getConfigValues(sedona.Type sedonaType)
  {
    // The schema type must match this point's own qname. For example, a writable numeric point
    // given chopan::ChoNumPt throws IllegalStateException.
    if(!getSedonaTypeQname().equals(sedonaType.qname))
    {
      throw new IllegalStateException("wrong type");
    }

    // Values follow the schema's config slot order. All of them are defaults except uri, which is
    // copied from this shadow.
    Slot[] slots = sedonaType.configProps();
    Value[] vals = new Value[slots.length];
    for(int i = 0; i < slots.length; i++)
    {
      vals[i] = slots[i].def();
      if(slots[i].name.equals("uri"))
      {
        vals[i] = Str.make(getUri());
      }
    }
    return vals;
  }

  /**
   * Return the Sedona type qname for this component
   */
  public abstract String getSedonaTypeQname();

  /**
   * Get a BStatus for this sedona component
   */
  public BStatus getStatus()
  {
    // Only status code 64 (shown as 0x40 under the hex radix) maps to ok. Any other value,
    // including the default 0, maps to fault.
    return getStatusCode() == 64 ? BStatus.ok : BStatus.fault;
  }

  /**
   * Get the facets for our BStatusXXX object
   */
  public BFacets getStatusValueFacets()
  {
    // No facets are applied to the status value.
    return null;
  }

  /**
   * Return the point type name
   */
  public abstract String getPointTypeName(Context c);

  /**
   * Return the status value as a string
   */
  public String toString(Context cx)
  {
    // The text is that of the current status value, so it reflects both value and status.
    return getStatusValue().toString(cx);
  }
}
