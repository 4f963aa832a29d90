/*
 * Mirrors a single Sedona float point. doSyncProps copies the remote slot named by getValSlotName
 * into the read-only val property, and the set action writes a float back to the remote in slot
 * through the component's Sox client. Writability picks both the Sedona type qname used when the
 * device adds the point and the name shown for it.
 */
package com.tridium.sedonanet.chopan.virtual;

import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BFloat;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.sox.SoxComponent;

/**
 * BVirtualChopanFloatPoint represents a Chopan float or writable float point.
 *
 */
public final class BVirtualChopanFloatPoint
  extends BVirtualChopanPoint
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  public final float getVal()
  {
    return getFloat(val);
  }

  public final void setVal(float v)
  {
    setFloat(val, v, null);
  }

  /**
   * Defaults to 0 before the first sync; there is no null marker, so an unsynced point reads 0.
   */
  public static final Property val =
    newProperty(Flags.READONLY, 0f, null);

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public final void set(BFloat bf)
  {
    invoke(set, bf, null);
  }

  public static final Action set = newAction(256, BFloat.make(0f), null);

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
    // Base props sync first, and then the remote float is read directly into val.
    setVal(s.getFloat(getValSlotName()));
  }

  public final void doSet(BFloat val)
    throws Exception
  {
    // The Baja float is wrapped as a Sedona float for the write; val is not updated here and
    // changes only when the next sync reads the value back.
    s.client().write(s, s.slot("in"), sedona.Float.make(val.getFloat()));
  }

  public final BStatusValue getStatusValue()
  {
    // The status comes from the base point unchanged, with the current float as its value.
    return new BStatusNumeric(getVal(), getStatus());
  }

  public final String getSedonaTypeQname()
  {
    return isWritable() ? FloatWritableQname : FloatPointQname;
  }

  public final String getPointTypeName(Context cx)
  {
    return isWritable() ? "Float Writable" : "Float Point";
  }
////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////

  public final BIcon getIcon() { return icon; }

  private static final BIcon icon =
    BIcon.std("statusNumeric.png");

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BVirtualChopanFloatPoint(SoxComponent s) { super(s); }
  public BVirtualChopanFloatPoint() {}

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BVirtualChopanFloatPoint.class);
}
