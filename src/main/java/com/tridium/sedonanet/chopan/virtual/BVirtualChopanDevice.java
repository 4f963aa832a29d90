/*
 * Mirrors one remote Chopan device, holding its address and port, and creates virtual point
 * children for the remote points beneath it. Syncing reads the address and port slots from the Sox
 * component. makeVirtualChild turns each kid of the Chopan point type into a boolean or float
 * point, based on the type id of its out slot, or its in slot when out is absent. Workbench
 * requests add two behaviours here: an add action creates remote points from template children,
 * and a synchronous isStation request compares an address with this host's address. Instances
 * built without a Sox component, as the learn job builds them, hold an address and port set
 * directly.
 */
package com.tridium.sedonanet.chopan.virtual;

import com.tridium.sys.NreLib;

import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Slot;
import sedona.sox.SoxComponent;

public final class BVirtualChopanDevice
  extends BVirtualChopanComponent
{
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  public final String getAddress()
  {
    return getString(address);
  }

  public final void setAddress(String val)
  {
    setString(address, val, null);
  }

  public static final Property address =
    newProperty(Flags.READONLY, "", BFacets.make("fieldWidth", 41));

  public final int getChopanPort()
  {
    return getInt(chopanPort);
  }

  public final void setChopanPort(int val)
  {
    setInt(chopanPort, val, null);
  }

  /**
   * Stays -1 until a port is set, either by a sync or by the learn job.
   */
  public static final Property chopanPort =
    newProperty(Flags.READONLY, -1, null);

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
    setAddress(s.getStr("address"));
    setChopanPort(s.getInt("port"));
  }

  final BVirtualChopanComponent makeVirtualChild(SoxComponent kid)
  {
    sedona.Type chopanPointType = getChopanGateway().schema.type(ChopanPointQname);
    // Only kids whose Sedona type is the Chopan point type get a point child here.
    if(kid.type.is(chopanPointType))
    {
      // Prefers the out slot and falls back to in.
      Slot outOrIn = kid.slot("out");
      if(outOrIn == null)
        outOrIn = kid.slot("in");

      // Value type ids other than the two handled fall through to the base, which returns null, so
      // those points are not mirrored.
      switch(outOrIn.type.id)
      {
        case 1:  // bool
          return new BVirtualChopanBooleanPoint(kid);

        case 6:  // float
          return new BVirtualChopanFloatPoint(kid);
      }
    }

    return super.makeVirtualChild(kid);
  }

////////////////////////////////////////////////////////////////
// Workbench Actions
////////////////////////////////////////////////////////////////

  /** Workbench sync action */
  public final BValue doFwActionSync(BComponent arg, Context cx)
  {
    // isStation is served only on the synchronous path; every other request goes to the shared
    // dispatch.
    if (arg.get("fwActionIsStation") != null) return doFwIsStation(arg, cx);
    return super.doFwActionSync(arg, cx);
  }

  /** Workbench isStation action */
  final BValue doFwIsStation(BComponent arg, Context cx)
  {
    // True only when the text of the a slot exactly equals this host's address string, which is
    // the address the learn job stores for the station itself.
    return BBoolean.make(
      arg
        .getString(arg.getProperty("a"))
        .equals(NreLib.getLocalHost().getHostAddress())
    );
  }

////////////////////////////////////////////////////////////////
// Workbench Add Point
////////////////////////////////////////////////////////////////

  /** Workbench add action */
  final BValue doFwAdd(BComponent arg, Context cx)
  {
    BChopanVirtualGateway gw = getChopanGateway();
    
    // The argument carries point templates; each template's writable flag picks the Sedona type,
    // and its name and config values become the new remote component under s.
    BVirtualChopanPoint[] points = (BVirtualChopanPoint[])arg.getChildren(BVirtualChopanPoint.class);

    for (int i=0; i<points.length; ++i)
    {
      String qname = null;
      BVirtualChopanPoint child = points[i];  // Workbench child points
      try
      {
        qname = child.getSedonaTypeQname();

        sedona.Type type = gw.schema.type(qname);
        // Points are added one by one, and the loop stops at the first failure, leaving earlier
        // additions in place.
        gw.sox.add(this.s, type, child.getName(), child.getConfigValues(type));
      }
      catch(Exception e)
      {
        String msg = "Could not add chopan point '" + child.getName() + '\'';
        BChopanVirtualGateway.log.error(msg, e);
        throw new ActionInvokeException(msg, e);
      }
    }
    
    return null;
  }

////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////

  public final BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("device.png");

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BVirtualChopanDevice()                   {}
  /**
   * Syncs at once, so address and port are filled from the remote component as soon as it is
   * constructed.
   */
  public BVirtualChopanDevice(SoxComponent cf) { super(cf); syncProps(); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BVirtualChopanDevice.class);
}
