// Stand-in for Niagara's Fox connection (one end of a BFoxSession): its channel registry, copied
// from the prototype, and the other end it talks to.
package com.tridium.fox.sys;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFoxConnection extends BObject
{
  BFoxConnection(BComponentSpace space)
  {
    this.space = space;
    this.channels = (BFoxChannelRegistry)BFoxChannelRegistry.getPrototype().newCopy(true);
    channels.connection = this;
  }

  public BFoxChannelRegistry getChannels() { return channels; }

  public static final Type TYPE = Sys.loadType(BFoxConnection.class);
  public Type getType() { return TYPE; }

  final BComponentSpace space;
  final Context cx = new BasicContext();
  final BFoxChannelRegistry channels;
  BFoxConnection peer;
  volatile boolean closed;
}
