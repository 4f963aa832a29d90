/*
 * Acts as the network component and also registers itself as a service that finds devices on the
 * network. doInitializeDeviceDiscoveryConfig opens a discovery socket, keeps it in dds, and
 * returns a config with one entry per host interface. doSubmitDeviceDiscoveryJob then gives that
 * same socket and config to a learn job. getDiscoveredDevices and spy read the nodes the socket
 * has collected. Initialization must run first: until dds is set, submit returns null and the
 * readers report nothing.
 */
package com.tridium.sedonanet.driver;

import com.tridium.nsedona.dasp.DiscoveryDaspSocket;
import com.tridium.nsedona.dasp.HostDaspSocketInterface;
import com.tridium.sedonanet.chopan.BChopanServer;

import javax.baja.license.Feature;
import javax.baja.naming.BOrd;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BIService;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

import sedona.dasp.DaspSocketInterface;
import sedona.dasp.DiscoveredNode;

public class BSedonaNetwork
    extends BSedonaBaseNetwork
    implements BIService
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "chopanServer"
////////////////////////////////////////////////////////////////
   
   /**
   * Slot for the <code>chopanServer</code> property.
   */
  public static final Property chopanServer = newProperty(5, new BChopanServer(false), null);

////////////////////////////////////////////////////////////////
// Action "initializeDeviceDiscoveryConfig"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>initializeDeviceDiscoveryConfig</code> action.
   * @see com.tridium.sedonanet.driver.BSedonaNetwork#initializeDeviceDiscoveryConfig()
   */
  public static final Action initializeDeviceDiscoveryConfig = newAction(Flags.HIDDEN, null);
  
  /**
   * Invoke the <code>initializeDeviceDiscoveryConfig</code> action.
   * @see com.tridium.sedonanet.driver.BSedonaNetwork#initializeDeviceDiscoveryConfig
   */
  public BSedonaDeviceDiscoveryConfig initializeDeviceDiscoveryConfig() { return (BSedonaDeviceDiscoveryConfig)invoke(initializeDeviceDiscoveryConfig,null,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaNetwork.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
////////////////////////////////////////////////////////////////
// Basic Service
////////////////////////////////////////////////////////////////
  public Type[] getServiceTypes() { return new Type[] { TYPE }; }
  
  public Type getDeviceType() { return BSedonaDevice.TYPE; }
  public Type getDeviceFolderType() { return BSedonaDeviceFolder.TYPE; }
  
  public Feature getLicenseFeature()
  {
    return Sys.getLicenseManager().getFeature("tridium", "sedonanet");
  }
  
  public void spy(SpyWriter out)
    throws Exception
  {
    super.spy(out);
    out.startProps("SedonaNetwork");
    // The discovered-devices table only appears once a discovery socket exists, and each node's
    // row is labelled with its array index.
    if(dds != null)
    {
      out.trTitle("Discovered Devices", 2);
      DiscoveredNode[] discovered = dds.getDiscovered();
      for(int i=0; i<discovered.length; i++)
      {
        out.tr(""+i, discovered[i]);
      }
    }
    out.endProps();
  }

////////////////////////////////////////////////////////////////
// Network
////////////////////////////////////////////////////////////////

  public boolean isDeviceDiscoverySupported()
  {
    return true;
  }

  public BSedonaDeviceDiscoveryConfig doInitializeDeviceDiscoveryConfig()
    throws Exception
  {
    // In fatal fault no socket is opened and callers get a null config instead of an exception.
    if (isFatalFault())
      return null;
    
    try
    {
      // Any earlier socket is closed before dds is replaced, so it is not left open with nothing
      // referring to it.
      if (dds != null) dds.close(); // a config made before and not run by a job
      // The new socket becomes the shared dds that a later submit passes to the learn job.
      dds = DiscoveryDaspSocket.openForDiscovery(18760);
      BSedonaDeviceDiscoveryConfig config = new BSedonaDeviceDiscoveryConfig();
      DaspSocketInterface[] dsis = dds.interfaces();
      for (int i=0; i<dsis.length; i++)
      {
        // The cast requires every interface reported by the discovery socket to be a
        // HostDaspSocketInterface. Otherwise the ClassCastException goes to the catch below, while
        // dds already points at the new socket.
        HostDaspSocketInterface hdsi = (HostDaspSocketInterface)dsis[i];
        BDaspInterfaceInfo info = new BDaspInterfaceInfo(hdsi.getName(), hdsi.getIp(), hdsi.isIPv6());
  
        // One BDaspInterfaceInfo is added per interface, in the socket's order, carrying its name,
        // IP and IPv6 flag.
        config.add("interface?", info);
  
      }
  
      return config;
    }
    catch(Exception e)
    {
      // The failure is logged with its stack and then rethrown, so whoever invoked the action
      // still sees the exception.
      getLog().message("Sedona Device Discovery Initialization failed:" + e, e);
      throw e;
    }
  }
  
  
    
  public BOrd doSubmitDeviceDiscoveryJob(BSedonaDeviceDiscoveryConfig config , Context context)
  {
    if (isFatalFault())
      return null;
      
    // Without a prior initialize there is no socket to hand over, so no job is submitted.
    if(dds == null)
      return null;
  
    // The network keeps its own reference to this socket, so a later initialize will close the
    // socket the job was given.
    return new BSedonaLearnDevicesJob(dds, config, this).submit(context);
  }
  
  public BSedonaLearnDeviceEntry[] getDiscoveredDevices()
    throws Exception
  {
    if(dds != null) {
      Array<BSedonaLearnDeviceEntry> de = new Array<BSedonaLearnDeviceEntry>(BSedonaLearnDeviceEntry.class);
      DiscoveredNode[] dn = dds.getDiscovered();
      for(int i=0 ; i < dn.length ; i++)
      {
        // Each discovered node becomes an entry addressed by its host IP and the socket's target
        // port, plus its platform id. For example, two nodes give two entries sharing one port.
        de.add(new  BSedonaLearnDeviceEntry(new BSedonaAddress(dn[i].addr().getHostAddress(), dds.getTargetPort()), dn[i].platformId()));
      }
      // trim returns an array sized to the entries; before discovery is initialized the method
      // returns null, not an empty array.
      return de.trim();
    }
    else
      return null;
  }

  private final void resetDiscovery()
  {
    dds = null;
  }

  public BSedonaNetwork()
  {
    // A new network starts with no discovery socket, so submit and getDiscoveredDevices return
    // null until initialize runs.
    resetDiscovery();
  }

 
  
  
  private DiscoveryDaspSocket dds;
  
  
  
}
