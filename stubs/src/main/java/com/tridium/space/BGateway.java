// Stand-in for Niagara's com.tridium.space.BGateway: a component that opens onto another space (here
// a Sedona device's app), reached by the gateway's scheme. The space is made on first use and
// kept; the start and stop hooks run as the gateway starts and stops. A gateway seen through a Fox session
// (a proxy in a BFoxComponentSpace) that makes Fox proxy spaces gets that space instead.
package com.tridium.space;

import com.tridium.fox.sys.BIFoxGatewayProxyFactory;
import com.tridium.fox.sys.broker.BFoxComponentSpace;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.space.BSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BGateway extends BComponent
{
  /** The ord scheme of the gateway's space */
  public abstract String getGatewaySchemeId();

  /** The ord of the gateway's space relative to the gateway */
  public BOrd getGatewaySchemeOrd() { return BOrd.make(getGatewaySchemeId() + ":"); }

  protected abstract BSpace makeGatewaySpace();

  /** The gateway's space, made on first use */
  public synchronized BSpace getGatewaySpace()
  {
    if (space == null)
      space = this instanceof BIFoxGatewayProxyFactory && getComponentSpace() instanceof BFoxComponentSpace
        ? ((BIFoxGatewayProxyFactory)this).makeFoxGatewayProxySpace(this) : makeGatewaySpace();
    return space;
  }

  /** An ord going through the gateway resolves into its space */
  public OrdTarget resolve(OrdTarget base, OrdQuery query) { return new OrdTarget(base, getGatewaySpace()); }

  protected void startGatewaySpace() { }
  protected void stopGatewaySpace() { }

  public void started() throws Exception { startGatewaySpace(); }
  public void stopped() throws Exception { stopGatewaySpace(); }

  public static final Type TYPE = Sys.loadType(BGateway.class);
  public Type getType() { return TYPE; }

  private BSpace space;
}
