// Stand-in for Niagara's com.tridium.fox.sys.broker.BFoxGatewaySpace: the Workbench-side space of a
// station gateway's space, reached through the gateway's Fox session.
package com.tridium.fox.sys.broker;

import com.tridium.space.BGateway;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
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

  /** Whether touching the space keeps the station side's gateway space open */
  public void setTouchEnabled(boolean touchEnabled) { this.touchEnabled = touchEnabled; }

  public static final Type TYPE = Sys.loadType(BFoxGatewaySpace.class);
  public Type getType() { return TYPE; }

  protected final BGateway gateway;
  private boolean touchEnabled;
}
