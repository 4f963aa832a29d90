/*
 * Gateway component that exposes a Sedona device's app as a navigable space under the soxapp
 * scheme. On the station it builds a BSoxGatewaySpace, and over Fox it gives the client a
 * BFoxSoxGatewaySpace proxy. Loading the class registers BSedonaChannel on the Fox channel
 * prototype so both ends can exchange edits. Any ord query resolved through it lands on the
 * gateway space.
 */
package com.tridium.sedonanet.soxgw;

import com.tridium.fox.sys.BFoxChannelRegistry;
import com.tridium.fox.sys.BIFoxGatewayProxyFactory;
import com.tridium.nsedona.sox.ISoxAppResolver;
import com.tridium.sedonanet.driver.BISedonaDevice;
import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;
import com.tridium.space.BGateway;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.space.BSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.view.BWbView;

public class BSoxDeviceGateway
  extends BGateway
  implements BIFoxGatewayProxyFactory, ISoxAppResolver
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSoxDeviceGateway.class);

  public Type getType() { return TYPE; }
  
////////////////////////////////////////////////////////////////
// BGateway
////////////////////////////////////////////////////////////////    

  public String getGatewaySchemeId()
  {
    return "soxapp";
  }
  
  protected BSpace makeGatewaySpace()
  {
    return new BSoxGatewaySpace(this, getHost(), getSession());
  }

  public BSpace makeFoxGatewayProxySpace(BGateway gw)
  {
    return new BFoxSoxGatewaySpace(gw, getHost(), getSession());
  }
  
  public BOrd getNavOrd()
  {
    BOrd superOrd = super.getNavOrd();
    // Adds a slot:/ query so navigation starts at the app's root slot; a null ord from the
    // superclass stays null.
    if (superOrd != null) superOrd = BOrd.make(superOrd, "slot:/");
    return superOrd;
  }
  
////////////////////////////////////////////////////////////////
// Start and stop
////////////////////////////////////////////////////////////////  
  
  protected void startGatewaySpace()
  {
    super.startGatewaySpace();
  }
  
  protected void stopGatewaySpace()
  { 
    super.stopGatewaySpace();
    
    // After the superclass stops the space, its root component is stopped too, if one exists.
    BSoxGatewaySpace space = (BSoxGatewaySpace)getGatewaySpace();
    BComponent root = space.getRootComponent();
    if (root != null) root.stop();
  }   
  
////////////////////////////////////////////////////////////////
// isParentLegal
////////////////////////////////////////////////////////////////    

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    return new OrdTarget(base, getGatewaySpace());
  }

  public boolean isParentLegal(BComponent parent)
  {
    // The parent check applies only while running; otherwise the superclass decides.
    if (!isRunning()) return super.isParentLegal(parent);
    
    if (parent instanceof BSedonaBaseDevice)
    {
      BSedonaBaseDevice dev = (BSedonaBaseDevice)parent;
      // A running gateway may sit only under a BSedonaBaseDevice whose network is a
      // BSedonaBaseNetwork, and any other parent is refused.
      return dev.getNetwork() instanceof BSedonaBaseNetwork;
    }
    return false;
  }

  BISedonaDevice getSedonaDevice()
  {
    // Relies on the parent being a BSedonaBaseDevice; any other parent type makes this cast fail.
    return (BSedonaBaseDevice)getParent();
  }
  
  public AgentList getAgents(Context cx)
  {
    // Drops every agent that is a BWbView, so Workbench views are not offered on this component.
    return super.getAgents(cx).filter(AgentFilter.not(AgentFilter.is(BWbView.TYPE)));
  }

  public BIcon getIcon() { return Icon; }
  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////    

  public static final BIcon Icon = BIcon.make(BIcon.std("door.png"), BIcon.std("badges/sedona.png"));

  static {
    // Runs once when the class loads and adds a prototype channel under the sedona name.
    BFoxChannelRegistry.getPrototype().add(BSedonaChannel.Channel, new BSedonaChannel());
  }
}
