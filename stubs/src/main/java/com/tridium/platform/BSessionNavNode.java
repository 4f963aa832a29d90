// Stand-in for Niagara's com.tridium.platform.BSessionNavNode: a nav node for a tool (a view type)
// within a session: named by the tool's type, shown by its display name, with the tool's icon.
package com.tridium.platform;

import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSessionNavNode extends BObject implements BINavNode
{
  public BSessionNavNode(BISession session, Type type)
  {
    this.session = session;
    this.type = type;
  }

  public String getNavName() { return type.getTypeName(); }
  public String getNavDisplayName(Context cx) { return type.getDisplayName(cx); }

  /** The icon of the tool: that of an instance of its type, or the default one of an abstract type */
  public BIcon getNavIcon()
  {
    if (type.isAbstract()) return getIcon();
    return type.getInstance().getIcon();
  }

  public BOrd getNavOrd() { return BOrd.make("view:" + type); }
  public BINavNode getNavParent() { return session instanceof BINavNode ? (BINavNode)session : null; }
  public BINavNode[] getNavChildren() { return new BINavNode[0]; }

  public static final Type TYPE = Sys.loadType(BSessionNavNode.class);
  public Type getType() { return TYPE; }

  private final BISession session;
  private final Type type;
}
