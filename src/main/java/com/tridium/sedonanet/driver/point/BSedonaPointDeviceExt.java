package com.tridium.sedonanet.driver.point;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;

import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Base class for comm specific impl of device ext.
 */
public class BSedonaPointDeviceExt extends BPointDeviceExt {

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code configurePointDiscovery} action.
   * @see #configurePointDiscovery(BSedonaPointDiscoveryConfig parameter)
   */
  public static final Action configurePointDiscovery = newAction(0, new BSedonaPointDiscoveryConfig(), null);

  /**
   * Invoke the {@code configurePointDiscovery} action.
   * @see #configurePointDiscovery
   */
  public BSedonaPointDiscoveryConfig configurePointDiscovery(BSedonaPointDiscoveryConfig parameter)
  {
    return (BSedonaPointDiscoveryConfig)invoke(configurePointDiscovery, parameter, null);
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code submitChopanPointDiscoveryJob} action.
   * @see #submitChopanPointDiscoveryJob()
   */
  public static final Action submitChopanPointDiscoveryJob = newAction(0, null);

  /**
   * Invoke the {@code submitChopanPointDiscoveryJob} action.
   * @see #submitChopanPointDiscoveryJob
   */
  public BOrd submitChopanPointDiscoveryJob() { return (BOrd)invoke(submitChopanPointDiscoveryJob, null, null); }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code submitPointDiscoveryJob} action.
   * @see #submitPointDiscoveryJob(BSedonaPointDiscoveryConfig parameter)
   */
  public static final Action submitPointDiscoveryJob = newAction(Flags.HIDDEN, new BSedonaPointDiscoveryConfig(), null);

  /**
   * Invoke the {@code submitPointDiscoveryJob} action.
   * @see #submitPointDiscoveryJob
   */
  public BOrd submitPointDiscoveryJob(BSedonaPointDiscoveryConfig parameter)
  {
    return (BOrd)invoke(submitPointDiscoveryJob, parameter, null);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaPointDeviceExt.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * Return the type this object.
   */
  @Override
  public Type getType()
  {
    return TYPE;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Access
  ///////////////////////////////////////////////////////////////////////////

  public Type getDeviceType()
  {
    return BSedonaBaseDevice.TYPE;
  }

  public Type getPointFolderType()
  {
    return BSedonaPointFolder.TYPE;
  }

  public Type getProxyExtType()
  {
    return BSedonaProxyExt.TYPE;
  }


  /**
   * The cast throws ClassCastException if this extension sits under a network that is not a
   * BSedonaBaseNetwork.
   */
  public final BSedonaBaseNetwork getSedonaNetwork()
  {
    return (BSedonaBaseNetwork)getNetwork();
  }

  /**
   * The cast throws ClassCastException if the owning device is not a BSedonaBaseDevice.
   */
  public final BSedonaBaseDevice getSedonaDevice()
  {
    return (BSedonaBaseDevice)getDevice();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Actions
  ///////////////////////////////////////////////////////////////////////////

  public BOrd doSubmitChopanPointDiscoveryJob(Context context)
  {
    // No discovery on a device in fatal fault
    if (getSedonaDevice().isFatalFault())
      return null;

    // This job is built without a discovery config, unlike doSubmitPointDiscoveryJob.
    BSedonaDiscoverPointsJob job = new BSedonaDiscoverPointsJob(this);
    return job.submit(context);
  }

  /**
   * Returns null instead of a job ord while the device is in fatal fault, so callers must handle a
   * null result.
   */
  public BOrd doSubmitPointDiscoveryJob(BSedonaPointDiscoveryConfig config, Context context)
  {
    // No discovery on a device in fatal fault
    if (getSedonaDevice().isFatalFault())
      return null;

    BSedonaDiscoverPointsJob job = new BSedonaDiscoverPointsJob(this, config);
    return job.submit(context);
  }

  public BSedonaPointDiscoveryConfig doConfigurePointDiscovery(BSedonaPointDiscoveryConfig arg)
    throws Exception
  {
    // Read before branching because both the station and the offline path use the device's app
    // file.
    final BOrd appFileOrd = getSedonaDevice().getAppFile();

    // A null station means the code runs outside a running station, the offline case below.
    if (Sys.getStation() != null)
    {
      arg.setDeviceStatus(getSedonaDevice().getStatus());
      arg.setAppFileOrd(appFileOrd);
      arg.setStationOffline(false);
      // A device whose status is not valid cannot be discovered online, so discovery from the app
      // file is forced; otherwise the caller's choice is kept.
      if (!getSedonaDevice().getStatus().isValid())
        arg.setDiscoveryType(BSedonaPointDiscoveryType.fromApp);
    }
    else  // Offline Mode - force use of appFile
    {
      // With no station, the app file path is expanded against this extension's absolute ord
      // before it is turned back into an ord.
      arg.setAppFileOrd(BOrd.make(BSedonaBaseDevice.expandStationHome(appFileOrd.toString(), getAbsoluteOrd().toString())));
      arg.setStationOffline(true);
      arg.setDiscoveryType(BSedonaPointDiscoveryType.fromApp);
    }
    
    // The same object that was passed in is returned, now filled in.
    return arg;
  }

}
