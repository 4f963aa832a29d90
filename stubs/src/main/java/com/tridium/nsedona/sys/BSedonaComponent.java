// Stand-in for nsedona's com.tridium.nsedona.sys.BSedonaComponent: the Niagara mirror of one
// component of a Sedona app; s() is the Sedona component (null while the app is not loaded).
package com.tridium.nsedona.sys;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Component;

public class BSedonaComponent extends BComponent
{
  public static final Type TYPE = Sys.loadType(BSedonaComponent.class);
  public Type getType() { return TYPE; }

  public BSedonaComponent() { }

  public BSedonaComponent(Component s) { this.s = s; }

  /** The root of an app that is not loaded yet */
  public static BSedonaComponent makeUnloadedApp() { return new BSedonaComponent(); }

  /** The Sedona component mirrored */
  public Component s() { return s; }

  /** The Sedona type of the component mirrored */
  public sedona.Type stype() { return s == null ? null : s.type; }

  /** Framework hook; 9900 attaches the loaded Sedona component (a) to this mirror */
  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    if (id == 9900) { s = (Component)a; return null; }
    return super.fw(id, a, b, c, d);
  }

  private Component s;
}
