// Stand-in for nsedona's com.tridium.nsedona.sys.BISedonaSpace: a component space that mirrors a
// Sedona app and edits it.
package com.tridium.nsedona.sys;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Component;
import sedona.Schema;
import sedona.Slot;
import sedona.Value;

public interface BISedonaSpace extends BInterface
{
  public Schema getSchema() throws Exception;

  /** Add a component of a type under a parent; returns its Niagara mirror */
  public BSedonaComponent addComponent(Component parent, sedona.Type type, String name, Value[] config) throws Exception;

  public void addLink(Component fromComp, Slot fromSlot, Component toComp, Slot toSlot) throws Exception;

  public void removeComponent(Component comp) throws Exception;

  public static final Type TYPE = Sys.loadType(BISedonaSpace.class);
}
