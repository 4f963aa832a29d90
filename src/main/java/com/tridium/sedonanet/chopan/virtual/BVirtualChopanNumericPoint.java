package com.tridium.sedonanet.chopan.virtual;

import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.sox.SoxComponent;

/**
 * BVirtualChopanNumericPoint represents the shadow component for a sedona chopan::ChoNumPt/ChoNumWr object
 *
 */
public final class BVirtualChopanNumericPoint
  extends BVirtualChopanPoint
{

  ////////////////////////////////////////////////////////////////
  // Property "val"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>val</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanNumericPoint#getVal
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanNumericPoint#setVal
   */
  public static final Property val = newProperty(Flags.READONLY, 0.0D, null);
  
  /**
   * Get the <code>val</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanNumericPoint#val
   */
  public final double getVal() { return getDouble(val); }
  
  /**
   * Set the <code>val</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanNumericPoint#val
   */
  public final void setVal(double v) { setDouble(val,v,null); }

  ////////////////////////////////////////////////////////////////
  // Action "set"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>set</code> action.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanNumericPoint#set(BDouble parameter)
   */
  public static final Action set = newAction(256, BDouble.make(0.0D), null);
  
  /**
   * Invoke the <code>set</code> action.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanNumericPoint#set
   */
  public final void set(BDouble parameter) { invoke(set, parameter, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  /** The type for this object */
  public static final Type TYPE = Sys.loadType(BVirtualChopanNumericPoint.class);

  /** Return this components type */
  public final Type getType() { return TYPE; }


  ///////////////////////////////////////////////////////////
  // Lifecycle
  ///////////////////////////////////////////////////////////

  /**
   * Sync the properties with the sedona shadow
   */
  final synchronized void doSyncProps()
  {
    super.doSyncProps();
    // Must follow the super call, which sets the writable flag that getValSlotName reads.
    // Otherwise the value would come from "in" or "out" according to a stale flag.
    setVal(s.getDouble(getValSlotName()));
  }
  
  ///////////////////////////////////////////////////////////
  // Actions
  ///////////////////////////////////////////////////////////

  /**
   * Write the value to the sedona component's in slot
   */
  public void doSet(BDouble v)
    throws Exception
  {
    // Only the Sedona "in" slot is written here; the local val changes only when a later sync
    // reads it back.
    s.client().write(s, s.slot("in"), sedona.Double.make(v.getDouble()));
  }

  public BVirtualChopanNumericPoint()
  {
  }

  public BVirtualChopanNumericPoint(SoxComponent p)
  {
    super(p);
  }

  public final BStatusValue getStatusValue()
  {
    // Status comes from the Sedona statusCode, so the value is ok only when that code is 64.
    return new BStatusNumeric(getVal(), getStatus());
  }

  /**
   * Return the Sedona qname
   */
  public final String getSedonaTypeQname()
  {
    // The qname follows the writable flag, which is true exactly when the Sedona component has an
    // "in" slot.
    if(isWritable())
    {
      return NumericWritableQname;
    }
    else
    {
      return NumericPointQname;
    }
  }

  /**
   * Return the point type name
   */
  public final String getPointTypeName(Context c)
  {
    // Display name chosen by the same writable flag as the qname.
    if(isWritable())
    {
      return "Numeric Writable";
    }
    else
    {
      return "Numeric Point";
    }
  }

  private static final BIcon icon = BIcon.std("statusNumeric.png");

  public final BIcon getIcon() { return icon; }
}
