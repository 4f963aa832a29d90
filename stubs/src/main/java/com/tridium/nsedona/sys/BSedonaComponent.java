// Stand-in for nsedona's com.tridium.nsedona.sys.BSedonaComponent: the Niagara mirror of one
// component of a Sedona app; s() is the Sedona component (null while the app is not loaded). The
// Sedona component's property values show as read-only dynamic properties. A copy (a Fox proxy)
// mirrors the same Sedona component. In a BSoxSpace, loading its slots mirrors its children and
// subscribing it subscribes the Sedona component on the device.
package com.tridium.nsedona.sys;

import com.tridium.nsedona.sox.BSoxSpace;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Component;
import sedona.Constants;
import sedona.Slot;
import sedona.Value;

public class BSedonaComponent extends BComponent
{
  public static final Type TYPE = Sys.loadType(BSedonaComponent.class);
  public Type getType() { return TYPE; }

  public BSedonaComponent() { }

  public BSedonaComponent(Component s)
  {
    this.s = s;
    syncSlots();
  }

  /** The root of an app that is not loaded yet */
  public static BSedonaComponent makeUnloadedApp() { return new BSedonaComponent(); }

  /** The Sedona component mirrored */
  public Component s() { return s; }

  /** The Sedona type of the component mirrored */
  public sedona.Type stype() { return s == null ? null : s.type; }

  /** Framework hook; 9900 attaches the loaded Sedona component (a) to this mirror */
  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    if (id == 9900) { s = (Component)a; syncSlots(); return null; }
    return super.fw(id, a, b, c, d);
  }

  /** Show the Sedona component's current property values */
  public void syncSlots()
  {
    if (s == null) return;
    for (Slot slot : s.type.slots)
    {
      if (slot.isAction()) continue;
      BValue v = toNiagara(s.get(slot));
      Property p = getProperty(slot.name);
      if (p == null) add(slot.name, v, Flags.READONLY);
      else if (!(get(p) instanceof BComponent)) set(p, v);
    }
  }

  /** The Niagara value of a Sedona value: numbers and booleans as such, anything else as its text */
  public static BValue toNiagara(Value v)
  {
    switch (v.typeId())
    {
      case Constants.boolId:   return BBoolean.make(((sedona.Bool)v).val);
      case Constants.byteId:   return BInteger.make(((sedona.Byte)v).val);
      case Constants.shortId:  return BInteger.make(((sedona.Short)v).val);
      case Constants.intId:    return BInteger.make(((sedona.Int)v).val);
      case Constants.longId:   return BLong.make(((sedona.Long)v).val);
      case Constants.floatId:  return BFloat.make(((sedona.Float)v).val);
      case Constants.doubleId: return BDouble.make(((sedona.Double)v).val);
      default: return BString.make(v.encodeString());
    }
  }

  public BValue newCopy(boolean exact)
  {
    BSedonaComponent copy = (BSedonaComponent)super.newCopy(exact);
    copy.s = s;
    return copy;
  }

  public void subscribed()
  {
    BComponentSpace space = getComponentSpace();
    if (space instanceof BSoxSpace) ((BSoxSpace)space).subscribe(this);
  }

  public void unsubscribed()
  {
    BComponentSpace space = getComponentSpace();
    if (space instanceof BSoxSpace) ((BSoxSpace)space).unsubscribe(this);
  }

  private Component s;
}
