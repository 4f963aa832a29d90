package com.tridium.sedonanet.chopan.virtual;

import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Str;
import sedona.sox.SoxComponent;

/**
 * BVirtualChopanStringPoint represents the shadow component for a sedona ChoStrPt/ChoStrWr object
 *
 */
public class BVirtualChopanStringPoint
  extends BVirtualChopanPoint
{

  ////////////////////////////////////////////////////////////////
  // Property "val"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>val</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanStringPoint#getVal
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanStringPoint#setVal
   */
  public static final Property val = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the <code>val</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanStringPoint#val
   */
  public String getVal() { return getString(val); }
  
  /**
   * Set the <code>val</code> property.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanStringPoint#val
   */
  public void setVal(String v) { setString(val,v,null); }

  ////////////////////////////////////////////////////////////////
  // Action "set"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>set</code> action.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanStringPoint#set(BString parameter)
   */
  public static final Action set = newAction(256, BString.DEFAULT, null);
  
  /**
   * Invoke the <code>set</code> action.
   * @see com.tridium.sedonanet.chopan.virtual.BVirtualChopanStringPoint#set
   */
  public void set(BString parameter) { invoke(set, parameter, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  /** The type for this object */
  public static final Type TYPE = Sys.loadType(BVirtualChopanStringPoint.class);

  /** Return this components type */
  public Type getType() { return TYPE; }


  ///////////////////////////////////////////////////////////
  // Lifecycle
  ///////////////////////////////////////////////////////////

  /**
   * Sync the properties with the sedona shadow
   */
  synchronized void doSyncProps()
  {
    super.doSyncProps();
    // Must follow the super call so that getValSlotName sees the writable flag just refreshed from
    // the Sedona slots.
    setVal(s.getStr(getValSlotName()));
  }

  ///////////////////////////////////////////////////////////
  // Actions
  ///////////////////////////////////////////////////////////

  /**
   * Write the value to the sedona component's in slot
   */
  public void doSet(BString v)
    throws Exception
  {
    // The string goes to the Sedona "in" slot. The local val is left unchanged until the next sync
    // reads it back.
    s.client().write(s, s.slot("in"), Str.make(v.getString()));
  }

  public BVirtualChopanStringPoint()
  {
  }

  public BVirtualChopanStringPoint(SoxComponent p)
  {
    super(p);
  }

  public BStatusValue getStatusValue()
  {
    // Status is derived from statusCode, so only code 64 reports ok.
    return new BStatusString(getVal(), getStatus());
  }

  /**
   * Return the Sedona qname
   */
  public String getSedonaTypeQname()
  {
    // ChoStrWr when the Sedona component has an "in" slot, ChoStrPt otherwise.
    if(isWritable())
    {
      return StrWritableQname;
    }
    else
    {
      return StrPointQname;
    }
  }

  /**
   * Return the point type name
   */
  public String getPointTypeName(Context c)
  {
    // Display name chosen by the same writable flag as the qname.
    if(isWritable())
    {
      return "String Writable";
    }
    else
    {
      return "String Point";
    }
  }

  private static final BIcon icon = BIcon.std("statusString.png");

  public BIcon getIcon() { return icon; }
}
