// Stand-in for Niagara's com.tridium.fox.sys.broker.BFoxGatewaySpace: the Workbench-side space of a
// station gateway's space, reached through the gateway's Fox session: it proxies the space of the
// gateway's station-side original.
package com.tridium.fox.sys.broker;

import com.tridium.space.BGateway;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

public class BFoxGatewaySpace extends BFoxComponentSpace
{
  public BFoxGatewaySpace() { this(null, null); }

  public BFoxGatewaySpace(BGateway gateway, LexiconText lexText)
  {
    super(gateway == null ? null : gateway.getGatewaySchemeId(), lexText,
          gateway == null ? null : gateway.getGatewaySchemeOrd());
    this.gateway = gateway;
  }

  public BHost getHost() { return gateway == null ? null : gateway.getHost(); }
  public BISession getSession() { return gateway == null ? null : gateway.getSession(); }

  /** Ords of the space go through the gateway */
  public BOrd getOrdInHost() { return BOrd.make(gateway.getOrdInHost(), gateway.getGatewaySchemeOrd()); }
  public BOrd getOrdInSession() { return BOrd.make(gateway.getOrdInSession(), gateway.getGatewaySchemeOrd()); }

  /** The space of the gateway's original on the station side */
  protected BComponentSpace getRemoteSpace()
  {
    BComponentSpace proxies = gateway == null ? null : gateway.getComponentSpace();
    BComponent remote = proxies instanceof BFoxComponentSpace ? ((BFoxComponentSpace)proxies).getRemote(gateway) : null;
    return remote instanceof BGateway ? (BComponentSpace)((BGateway)remote).getGatewaySpace() : null;
  }

  /** Whether touching the space keeps the station side's gateway space open */
  public void setTouchEnabled(boolean touchEnabled) { this.touchEnabled = touchEnabled; }

  public static final Type TYPE = Sys.loadType(BFoxGatewaySpace.class);
  public Type getType() { return TYPE; }

  protected final BGateway gateway;
  private boolean touchEnabled;
}
