// Stand-in for Niagara's com.tridium.fox.sys.BFoxChannelRegistry: the channels of a Fox connection,
// held by name as its children. Modules register theirs on the prototype; each new connection
// gets its own copy of the prototype.
package com.tridium.fox.sys;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFoxChannelRegistry extends BComponent
{
  public static final Type TYPE = Sys.loadType(BFoxChannelRegistry.class);
  public Type getType() { return TYPE; }

  /** The registry every new connection copies */
  public static synchronized BFoxChannelRegistry getPrototype()
  {
    if (prototype == null) prototype = new BFoxChannelRegistry();
    return prototype;
  }

  /** The channel of that name when it is of that type, else null */
  public BFoxChannel get(String name, Type type)
  {
    BValue v = get(name);
    return v instanceof BFoxChannel && v.getType().is(type) ? (BFoxChannel)v : null;
  }

  public boolean isChildLegal(BComponent child) { return child instanceof BFoxChannel; }

  BFoxConnection connection;
  private static BFoxChannelRegistry prototype;
}
