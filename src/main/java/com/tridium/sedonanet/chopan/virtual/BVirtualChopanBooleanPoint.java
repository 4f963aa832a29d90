/*
 * Mirrors a single Sedona boolean point as a Baja component. doSyncProps copies the remote slot
 * named by getValSlotName into the read-only val property, and the set action writes a value back
 * to the remote component's in slot through its Sox client. val is also the source for every
 * BIBoolean accessor, and a null val makes getStatus add the null flag. Whether the point is
 * writable selects both the Sedona type qname used when the device adds it remotely and the name
 * shown for it.
 */
package com.tridium.sedonanet.chopan.virtual;

import javax.baja.sedona.sys.BSedonaBoolean;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Bool;
import sedona.sox.SoxComponent;

/**
 * BVirtualChopanBooleanPoint represents a Chopan boolean or writable boolean point.
 *
 */
public final class BVirtualChopanBooleanPoint
  extends BVirtualChopanPoint
  implements BIBoolean
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  public final BSedonaBoolean getVal()
  {
    return (BSedonaBoolean) get(val);
  }

  public final void setVal(BSedonaBoolean bool)
  {
    set(val, bool, null);
  }

  /**
   * Starts as BSedonaBoolean.Null, so a point that has not synced yet reports null status.
   */
  public static final Property val =
    newProperty(Flags.READONLY, BSedonaBoolean.Null, null);

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public final void set(BSedonaBoolean bool)
  {
    invoke(set, bool, null);
  }

  public static final Action set = newAction(256, BSedonaBoolean.True, null);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public final Type getType()
  {
    return TYPE;
  }

////////////////////////////////////////////////////////////////
// Behavior
////////////////////////////////////////////////////////////////

  final synchronized void doSyncProps()
  {
    super.doSyncProps();
    // Base props are synced first; the cast assumes the value slot holds a Sedona Bool.
    setVal(BSedonaBoolean.fromBool((Bool)s.get(getValSlotName())));
  }

  public final void doSet(BSedonaBoolean val)
    throws Exception
  {
    // Writes go straight to the remote in slot rather than to val; val changes only when the next
    // sync reads the remote value back.
    s.client().write(s, s.slot("in"), val.toBool());
  }

  public final BStatus getStatus()
  {
    BStatus status = super.getStatus();
    if (getVal().isNull())
    {
      // Keeps the existing status bits and sets NULL on top, so, for example, a fault bit already
      // present stays set alongside null.
      status = BStatus.make(status, BStatus.NULL, true);
    }
    return status;
  }

  public final BStatusValue getStatusValue()
  {
    // Pairs the current boolean with the status above, which carries the null flag whenever val is
    // null.
    return new BStatusBoolean(getBoolean(), getStatus());
  }

  public final boolean getBoolean()
  {
    return getVal().getBoolean();
  }

  public final BFacets getBooleanFacets()
  {
    return getVal().getBooleanFacets();
  }

  public final BEnum getEnum()
  {
    return getVal().getEnum();
  }
  
  public final BFacets getEnumFacets()
  {
    // The enum view reuses the boolean facets, so both interfaces describe the value with the same
    // facets.
    return getVal().getBooleanFacets();
  }

  public final String getSedonaTypeQname()
  {
    // The device's add action uses this to look up the Sedona type of the remote component it
    // creates.
    return isWritable() ? BoolWritableQname : BoolPointQname;
  }

  public final String getPointTypeName(Context cx)
  {
    return isWritable() ? "Boolean Writable" : "Boolean Point";
  }

////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////

  public final BIcon getIcon() { return icon; }

  private static final BIcon icon =
    BIcon.std("statusBoolean.png");

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BVirtualChopanBooleanPoint(SoxComponent s) { super(s); }
  public BVirtualChopanBooleanPoint() {}

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BVirtualChopanBooleanPoint.class);
}
