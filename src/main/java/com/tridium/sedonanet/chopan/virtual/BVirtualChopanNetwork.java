/*
 * Shadows a sedona chopan network in Niagara. makeVirtualChild turns each sedona child whose type
 * qname is the chopan device qname into a BVirtualChopanDevice, and leaves other children to the
 * superclass. doFwAdd goes the other way. For each BVirtualChopanDevice under a given parent, it
 * asks the gateway's sox client to create a matching sedona device under this network's sedona
 * component.
 */
package com.tridium.sedonanet.chopan.virtual;

import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Slot;
import sedona.Str;
import sedona.Value;
import sedona.sox.SoxComponent;

/**
 * BVirtualChopanNetwork is the virtual container for chopan device components.
 *
 */
public final class BVirtualChopanNetwork
  extends BVirtualChopanComponent
{

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  /** The type for this object */
  public static final Type TYPE = Sys.loadType(BVirtualChopanNetwork.class);

  /** Return this components type */
  public final Type getType() { return TYPE; }


  public BVirtualChopanNetwork()
  {
  }

  BVirtualChopanNetwork(SoxComponent s)
  {
    super(s);
  }

  BVirtualChopanComponent makeVirtualChild(SoxComponent c)
  {
    if(c.type.qname.equals(ChopanDeviceQname))
    {
      return new BVirtualChopanDevice(c);
    }
    
    return super.makeVirtualChild(c);
  }

  /**
   * Add a sedona chopan device for each virtual device child of the parent
   */
  BValue doFwAdd(BComponent parent, Context cx)
  {
    BVirtualChopanDevice[] children = (BVirtualChopanDevice[])parent.getChildren(BVirtualChopanDevice.class);
    for(int i = 0; i < children.length; i++)
    {
      BVirtualChopanDevice vcd = children[i];

      try
      {
        sedona.Type type = getChopanGateway().schema.type(ChopanDeviceQname);
        
        Slot[] slots = type.configProps();
        Value[] vals = new Value[slots.length];
        for(int c = 0; c < slots.length; c++)
        {
          // Each config slot starts at its schema default, so only address and port differ from a
          // freshly made sedona device.
          vals[c] = slots[c].def();
          if(slots[c].name.equals(AddressSlot))
          {
            vals[c] = Str.make(vcd.getAddress());
          }
          else if(slots[c].name.equals(PortSlot))
          {
            vals[c] = sedona.Short.make(vcd.getChopanPort());
          }
        }

        // The new sedona device is named after the Niagara child and is parented to s, this
        // network's sox component.
        getChopanGateway().sox.add(s, type, vcd.getName(), vals);
      }
      catch(Exception e)
      {
        String msg = "Could not add chopan device '" + vcd.getName() + '\'';
        BChopanVirtualGateway.log.error(msg, e);
        // Throwing stops the loop: devices earlier in the array have already been sent, and later
        // ones are not attempted.
        throw new ActionInvokeException(msg, e);
      }
    }
    return null;
  }

  ///////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////

  private static final BIcon icon = BIcon.std("deviceNetwork.png");

  public BIcon getIcon() { return icon; }
}
