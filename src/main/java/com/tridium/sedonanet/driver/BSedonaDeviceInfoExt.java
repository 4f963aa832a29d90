/*
 * Device extension that keeps a device's platform id, platform version, app name and device name.
 * It fills them by reading the live device over a SOX connection. A refresh is started by the
 * async refresh action, which post() queues on the network's async runner, or by the refresh task,
 * which updateStatus() schedules when the device leaves the down or disabled state. doRefresh
 * connects, loads the app, finds the app's PlatformService component and caches it, reads
 * whichever info slots exist, and then reports config ok or config failure to the device. clear()
 * empties both the cache and the displayed values.
 */
package com.tridium.sedonanet.driver;

import javax.baja.driver.BDeviceExt;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Lexicon;

import sedona.Schema;
import sedona.Slot;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

/**
 * Device extension holding platform and app info read from the Sedona device.
 */
public class BSedonaDeviceInfoExt
  extends BDeviceExt
{
  public final static Property platformId = newProperty( Flags.READONLY, "", null );
  
  public String getPlatformId() { return getString( platformId ); }

  public void setPlatformId(String v) { setString( platformId, v, null ); }
  
  public final static Property platformVersion = newProperty( Flags.READONLY, "", null );
  
  public String getPlatformVersion() { return getString( platformVersion ); }

  public void setPlatformVersion(String v) { setString( platformVersion, v, null ); }
  
  public final static Property appName = newProperty( Flags.READONLY, "", null );
  
  public String getAppName() { return getString( appName ); }

  public void setAppName(String v) { setString( appName, v, null ); }

  public final static Property deviceName = newProperty( Flags.READONLY, "", null );
  
  public String getDeviceName() { return getString( deviceName ); }

  public void setDeviceName(String v) { setString( deviceName, v, null ); }    
    
  /**
   * A child task that updateStatus schedules; the second constructor sets its delay from the given
   * poll frequency.
   */
  public final static Property refreshTask = newProperty(0, new BRefreshDeviceInfoTask(), null);

  public BRefreshDeviceInfoTask getRefreshTask() { return (BRefreshDeviceInfoTask)get(refreshTask); }

  public void setRefreshTask(BRefreshDeviceInfoTask task) { set(refreshTask,task,null); }
  
  /**
   * Marked async, so invoke ends up in post(), which runs the work on the network's async runner
   * instead of the caller's thread.
   */
  public final static Action refresh = newAction(Flags.ASYNC, null);

  public void refresh() { invoke(refresh, null, null); }

    
  // ----------------------------------------------------------------
  // BComponent
  // ----------------------------------------------------------------

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaDeviceInfoExt.class);

  // ----------------------------------------------------------------
  // API
  // ----------------------------------------------------------------

  public void updateStatus()
  {
    // Compares the device status with the status seen on the previous call to detect a change out
    // of down or out of disabled.
    BStatus newStatus = getDevice().getStatus();
    // For example, going from down to ok clears the old values and schedules a new read, while
    // staying ok, or going from ok to down, changes nothing but the remembered status.
    if ((!newStatus.isDown() && oldStatus.isDown())
        || (!newStatus.isDisabled() && oldStatus.isDisabled()))
    {
      clear();
      getRefreshTask().schedule();
    }
    
    oldStatus = newStatus;    
  }

  public final BSedonaBaseNetwork getSedonaNetwork()
  {
    return (BSedonaBaseNetwork)getNetwork();
  }

  public final BSedonaBaseDevice getSedonaDevice()
  {
    return (BSedonaBaseDevice)getDevice();
  }

  public void clear()
  {
    // Dropping the cached component makes the next refresh search the app again.
    platformService = null;
    setPlatformId("");
    setPlatformVersion("");
    setAppName("");
    setDeviceName("");
  }
  
  /**
   * For refresh, the result of postAsync is returned at once and super.post is never reached.
   * Errors inside the queued runnable are logged and not rethrown, and a stack trace is printed
   * only when the device's trace log is on.
   */
  public IFuture post(Action action, BValue arg, Context context)
  {
    if (action.equals(refresh))
    {
      return getSedonaNetwork().postAsync(new Runnable()
      {
        public final void run()
        {
          BSedonaBaseDevice device = getSedonaDevice();
          try
          {
            doRefresh();
          }
          catch (Exception e)
          {
            device.sedLog().message("Refresh device info failed for "+getSedonaDevice()+':' + e);
            if (device.sedLog().isTraceOn())
              e.printStackTrace();
          }
        }
      });
   }      

    // other actions are handled by super
    return super.post(action, arg, context);  
  }

  public void doRefresh()
    throws Exception
  {
    BSedonaBaseDevice device = getSedonaDevice();
    BStatus status = device.getStatus();
    // Refresh requires a device that is neither down nor disabled and has no fatal fault;
    // otherwise it throws before opening any connection.
    if (status.isDown() || status.isDisabled())
      throw new IllegalStateException(lex.getText("deviceInfoExt.deviceIs", new Object[]{device.getStatus()}));
    
    // if fatal fault, then don't bother continuing
    if (device.isFatalFault())
      throw new IllegalStateException(lex.getText("deviceInfoExt.fatalFault"));

    // refresh device info
    SoxClient client = device.makeSoxClient(false);
    // The ping is reported ok only after connect and loadApp both succeed, so a failure in either
    // leaves the ping state alone.
    client.connect();
    SoxComponent app = client.loadApp();
    
    // if we made it this far, it must be okay
    device.pingOk();
    
    // platform service
    if (getPlatformService(app) == null) 
    {
      // When the app has no PlatformService, the device is marked with a config failure and the
      // refresh also throws, so the queued runnable logs it.
      device.configFail(lex.getText("deviceInfoExt.noPlatSvc"));
      throw new IllegalStateException(lex.getText("deviceInfoExt.noPlatSvc"));
    }

    // get platformService children here since when loaded during onOpen, they
    // may be in the child array but not loaded yet
    client.load(platformService.id());

    // platform info
    Slot platId = platformService.slot("platformId");
    // Each slot is read only if the remote type defines it, so a missing slot leaves the field as
    // it was; after a clear() it stays empty.
    if (platId != null) setPlatformId( client.readProp(platformService, platId).toString());

    Slot platVer = platformService.slot("platformVer");
    if (platVer != null) setPlatformVersion(client.readProp(platformService, platVer).toString());
    
    // app info
    Slot a = app.slot("appName");
    if (a != null)
    {
      String s = client.readProp(app, a).toString();
      setAppName(s);
    }
      
    // device name info
    Slot dn = app.slot("deviceName");
    if (dn != null)
      setDeviceName(client.readProp(app, dn).toString());

    // handle ok status
    device.configOk();
  }

  // lookup and cache platform service
  private final SoxComponent getPlatformService(SoxComponent app)
    throws Exception
  {
    // confirm we have the cached the correct platform service
    if (platformService != null && platformService.client() == app.client())
      return platformService;

    // create platform service type
    SoxClient client = getSedonaDevice().makeSoxClient(false);
    // The PlatformService type is looked up in the "sys" kit of the schema read from the device,
    // and anything of that type or a subtype matches.
    Schema schema = client.readSchema();
    sedona.Type t = schema.kit("sys").type("PlatformService");

    // Whatever the search returns, even null, is cached, so a failed search is tried again on the
    // next call.
    platformService = findPlatformService(t, app);
    return platformService;
  }

  // recursively scan components under app for an instance of PlatformService
  private final SoxComponent findPlatformService(sedona.Type type, SoxComponent parent)
  {
    // Searches depth first in child order and returns the first match; an app with no children
    // gives null.
    SoxComponent[] childComps = parent.children();
    for (int i = 0; i < childComps.length; i++)
    {
      SoxComponent child = childComps[i];

      // A matching child is returned without searching below it.
      if (child.type.is(type))
        return child;
      SoxComponent r = findPlatformService(type, child);
      if (r != null)
        return r;
    }

    return null;
  }

  public BSedonaDeviceInfoExt()
  {
    init();
  }

  public BSedonaDeviceInfoExt(BRelTime pollFrequency)
  {
    init();
    // The refresh task's delay is set to the given poll frequency.
    getRefreshTask().setDelay(pollFrequency);    
  }

  private final void init()
  {
    platformService = null;
    // Starting from ok means a first status that is down or disabled does not trigger a refresh;
    // only a later change back out of it does.
    oldStatus = BStatus.ok;
    lex = Lexicon.make( "sedonanet" );
  }

  /**
   * Holds the cached PlatformService of the last refresh. It is reused only while it belongs to
   * the same SOX client as the current app and is reset by clear().
   */
  SoxComponent platformService;
  BStatus oldStatus;
  Lexicon lex;
  
}
