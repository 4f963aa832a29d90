package com.tridium.sedonanet.driver;

import com.tridium.fox.sys.BFoxChannelRegistry;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.fox.sys.broker.BFoxComponentSpace;
import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.nsedona.env.SedonaEnv;
import com.tridium.nsedona.sox.BSoxSession;
import com.tridium.nsedona.sox.NSoxSocket;
import com.tridium.nsedona.sox.PlatformSession;
import com.tridium.nsedona.ui.datetime.TimeUtil;
import com.tridium.sedonaProvisioning.BISoxPlatformTool;
import com.tridium.sedonaProvisioning.ui.tools.BToolsView;
import com.tridium.sedonanet.BFoxSedonaEnvChannel;
import com.tridium.sedonanet.FoxSedonaEnv;
import com.tridium.sedonanet.chopan.virtual.BChopanVirtualGateway;
import com.tridium.sedonanet.driver.comm.ChopanComm;
import com.tridium.sedonanet.driver.comm.SoxComm;
import com.tridium.sedonanet.driver.comm.SoxMsg;
import com.tridium.sedonanet.driver.point.BNSedonaAction;
import com.tridium.sedonanet.driver.point.BPollGroup;
import com.tridium.sedonanet.driver.point.BSedonaPointDeviceExt;
import com.tridium.sedonanet.driver.point.BSedonaProxyExt;
import com.tridium.sedonanet.driver.point.BSedonaTuningPolicy;
import com.tridium.sedonanet.soxgw.BSoxDeviceGateway;
import com.tridium.sedonanet.ui.device.BSedonaDeviceMenuAgent;
import com.tridium.util.ComponentTreeCursor;

import java.util.Enumeration;
import java.util.Iterator;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.control.BControlPoint;
import javax.baja.control.BStringPoint;
import javax.baja.driver.BDevice;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.security.BPermissions;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLong;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.IFuture;
import javax.baja.util.IntHashMap;
import javax.baja.util.Invocation;

import sedona.Schema;
import sedona.Slot;
import sedona.dasp.DaspSession;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.sox.SoxUtil;
import sedona.sox.VersionInfo;

public abstract class BSedonaBaseDevice
  extends BDevice
  implements BISedonaDevice
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.sedonanet.driver.BSedonaBaseDevice(2742496236)1.0$ @*/

  //region Property "address"

  /**
   * Slot for the {@code address} property.
   * @see #getAddress
   * @see #setAddress
   */
  public static final Property address = newProperty(64, new BSedonaAddress(), null);

  /**
   * Get the {@code address} property.
   * @see #address
   */
  public BSedonaAddress getAddress() { return (BSedonaAddress)get(address); }

  /**
   * Set the {@code address} property.
   * @see #address
   */
  public void setAddress(BSedonaAddress v) { set(address, v, null); }

  //endregion Property "address"

  //region Property "credentials"

  /**
   * Slot for the {@code credentials} property.
   * @see #getCredentials
   * @see #setCredentials
   */
  public static final Property credentials = newProperty(0, new BUsernameAndPassword("admin",""), null);

  /**
   * Get the {@code credentials} property.
   * @see #credentials
   */
  public BUsernameAndPassword getCredentials() { return (BUsernameAndPassword)get(credentials); }

  /**
   * Set the {@code credentials} property.
   * @see #credentials
   */
  public void setCredentials(BUsernameAndPassword v) { set(credentials, v, null); }

  //endregion Property "credentials"

  //region Property "appFile"

  /**
   * Slot for the {@code appFile} property.
   * This is the IFile filename or directory name of the current Sedona backup
   * image.
   * @see #getAppFile
   * @see #setAppFile
   */
  public static final Property appFile = newProperty(0, BOrd.make("file:^sedona/store"), BFacets.make("targetType", "baja:IFile"));

  /**
   * Get the {@code appFile} property.
   * This is the IFile filename or directory name of the current Sedona backup
   * image.
   * @see #appFile
   */
  public BOrd getAppFile() { return (BOrd)get(appFile); }

  /**
   * Set the {@code appFile} property.
   * This is the IFile filename or directory name of the current Sedona backup
   * image.
   * @see #appFile
   */
  public void setAppFile(BOrd v) { set(appFile, v, null); }

  //endregion Property "appFile"

  //region Property "points"

  /**
   * Slot for the {@code points} property.
   * Discovered Sedona points.
   * @see #getPoints
   * @see #setPoints
   */
  public static final Property points = newProperty(0, new BSedonaPointDeviceExt(), null);

  /**
   * Get the {@code points} property.
   * Discovered Sedona points.
   * @see #points
   */
  public BSedonaPointDeviceExt getPoints() { return (BSedonaPointDeviceExt)get(points); }

  /**
   * Set the {@code points} property.
   * Discovered Sedona points.
   * @see #points
   */
  public void setPoints(BSedonaPointDeviceExt v) { set(points, v, null); }

  //endregion Property "points"

  //region Property "deviceInfo"

  /**
   * Slot for the {@code deviceInfo} property.
   * Sedona device status information.
   * @see #getDeviceInfo
   * @see #setDeviceInfo
   */
  public static final Property deviceInfo = newProperty(0, new BSedonaDeviceInfoExt(), null);

  /**
   * Get the {@code deviceInfo} property.
   * Sedona device status information.
   * @see #deviceInfo
   */
  public BSedonaDeviceInfoExt getDeviceInfo() { return (BSedonaDeviceInfoExt)get(deviceInfo); }

  /**
   * Set the {@code deviceInfo} property.
   * Sedona device status information.
   * @see #deviceInfo
   */
  public void setDeviceInfo(BSedonaDeviceInfoExt v) { set(deviceInfo, v, null); }

  //endregion Property "deviceInfo"

  //region Property "sedonaTools"

  /**
   * Slot for the {@code sedonaTools} property.
   * Provides points that allow a user to update property values for a component
   * in the remote Sedona platform.
   * @see #getSedonaTools
   * @see #setSedonaTools
   */
  public static final Property sedonaTools = newProperty(0, new BSedonaToolsContainer(), null);

  /**
   * Get the {@code sedonaTools} property.
   * Provides points that allow a user to update property values for a component
   * in the remote Sedona platform.
   * @see #sedonaTools
   */
  public BSedonaToolsContainer getSedonaTools() { return (BSedonaToolsContainer)get(sedonaTools); }

  /**
   * Set the {@code sedonaTools} property.
   * Provides points that allow a user to update property values for a component
   * in the remote Sedona platform.
   * @see #sedonaTools
   */
  public void setSedonaTools(BSedonaToolsContainer v) { set(sedonaTools, v, null); }

  //endregion Property "sedonaTools"

  //region Property "soxGateway"

  /**
   * Slot for the {@code soxGateway} property.
   * The Sox Gateway device extension.
   * @see #getSoxGateway
   * @see #setSoxGateway
   */
  public static final Property soxGateway = newProperty(0, new BSoxDeviceGateway(), null);

  /**
   * Get the {@code soxGateway} property.
   * The Sox Gateway device extension.
   * @see #soxGateway
   */
  public BSoxDeviceGateway getSoxGateway() { return (BSoxDeviceGateway)get(soxGateway); }

  /**
   * Set the {@code soxGateway} property.
   * The Sox Gateway device extension.
   * @see #soxGateway
   */
  public void setSoxGateway(BSoxDeviceGateway v) { set(soxGateway, v, null); }

  //endregion Property "soxGateway"

  public static final Property chopanGateway = newProperty(0, new BChopanVirtualGateway(), null);

  //region Property "timeSyncEnabled"

  /**
   * Slot for the {@code timeSyncEnabled} property.
   * If true send time synch updates to this device.
   * @see #getTimeSyncEnabled
   * @see #setTimeSyncEnabled
   */
  public static final Property timeSyncEnabled = newProperty(0, false, null);

  /**
   * Get the {@code timeSyncEnabled} property.
   * If true send time synch updates to this device.
   * @see #timeSyncEnabled
   */
  public boolean getTimeSyncEnabled() { return getBoolean(timeSyncEnabled); }

  /**
   * Set the {@code timeSyncEnabled} property.
   * If true send time synch updates to this device.
   * @see #timeSyncEnabled
   */
  public void setTimeSyncEnabled(boolean v) { setBoolean(timeSyncEnabled, v, null); }

  //endregion Property "timeSyncEnabled"

  //region Property "timeOfLastSync"

  /**
   * Slot for the {@code timeOfLastSync} property.
   * The time of last clock synch.
   * @see #getTimeOfLastSync
   * @see #setTimeOfLastSync
   */
  public static final Property timeOfLastSync = newProperty(Flags.READONLY, BAbsTime.DEFAULT, null);

  /**
   * Get the {@code timeOfLastSync} property.
   * The time of last clock synch.
   * @see #timeOfLastSync
   */
  public BAbsTime getTimeOfLastSync() { return (BAbsTime)get(timeOfLastSync); }

  /**
   * Set the {@code timeOfLastSync} property.
   * The time of last clock synch.
   * @see #timeOfLastSync
   */
  public void setTimeOfLastSync(BAbsTime v) { set(timeOfLastSync, v, null); }

  //endregion Property "timeOfLastSync"

  //region Property "traceDasp"

  /**
   * Slot for the {@code traceDasp} property.
   * Debug flag that enables tracing of sent and received DASP messages.
   * @see #getTraceDasp
   * @see #setTraceDasp
   */
  public static final Property traceDasp = newProperty(0, false, null);

  /**
   * Get the {@code traceDasp} property.
   * Debug flag that enables tracing of sent and received DASP messages.
   * @see #traceDasp
   */
  public boolean getTraceDasp() { return getBoolean(traceDasp); }

  /**
   * Set the {@code traceDasp} property.
   * Debug flag that enables tracing of sent and received DASP messages.
   * @see #traceDasp
   */
  public void setTraceDasp(boolean v) { setBoolean(traceDasp, v, null); }

  //endregion Property "traceDasp"

  //region Action "syncTime"

  /**
   * Slot for the {@code syncTime} action.
   * @see #syncTime()
   */
  public static final Action syncTime = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code syncTime} action.
   * @see #syncTime
   */
  public void syncTime() { invoke(syncTime, null, null); }

  //endregion Action "syncTime"

  //region Action "associate"

  /**
   * Slot for the {@code associate} action.
   * @see #associate(BDeviceAssociateInfo parameter)
   */
  public static final Action associate = newAction(Flags.HIDDEN, new BDeviceAssociateInfo(), null);

  /**
   * Invoke the {@code associate} action.
   * @see #associate
   */
  public void associate(BDeviceAssociateInfo parameter) { invoke(associate, parameter, null); }

  //endregion Action "associate"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaBaseDevice.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//////////////////////////////////////////////////////////////////////////
// Debug
//////////////////////////////////////////////////////////////////////////


   /**
    * @return {@code getName()} + '[' + {@code getAddress()} + ']'
    */
  public String toString(Context cx) { return getName() + '[' + getAddress() + ']'; }


//////////////////////////////////////////////////////////////////////////
// BIDuplex, BINetwork Methods
//////////////////////////////////////////////////////////////////////////

  /**
   * Get the parent Sedona Network
   */
  public final BSedonaBaseNetwork getSedonaNetwork()
  {
    // The parent network must be a BSedonaBaseNetwork; otherwise this cast throws.
    return (BSedonaBaseNetwork)getNetwork();
  }


//////////////////////////////////////////////////////////////////////////
// Life Cycle
//////////////////////////////////////////////////////////////////////////

  public BSedonaBaseDevice() { initFields(); }

  public void started()
    throws Exception
  {
    super.started();
    getAddress().init();
    // The handler map and the pending queues are created on each start, so anything queued before
    // a restart is dropped. handlerMap is null until the first start, which is why changed and the
    // watch methods check isRunning first.
    handlerMap  = new IntHashMap();
    pendingSubs = new Array(BSedonaProxyExt.class);
    pendingWrites = new Array(BSedonaProxyExt.class);
    pendingActions = new Array(PendingAction.class);
  }

//////////////////////////////////////////////////////////////////////////
// Properties and Actions
//////////////////////////////////////////////////////////////////////////

  /**
   * Slot change callback.
   */
  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (!isRunning()) return;

    // A new address invalidates the cached time-service ids, so the next sync repeats the lookup.
    // The ping then checks the new address.
    if (p.getName().equals("address"))
    {
      // invalidate cached ids
      dtSvcId = -1;
      dts_setClockId = -1;
      getAddress().init();
      ping();
    }

    if (p.getName().equals("traceDasp"))
    {
      DaspSession dasp = comm().getDaspSession(this);
      // The current traceDasp value is applied to the session for both send and receive.
      if (dasp != null) dasp.traceSend = dasp.traceReceive = getTraceDasp();
    }
  }

  /**
   * Post an action. syncTime is run asynchronously on the network.
   */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    if (action.equals(syncTime))
    {
      // Network-wide time syncs are dropped here when sync is disabled, and null is returned.
      // doSyncTime repeats the check for invocations that do not go through post.
      if (cx == BSedonaBaseNetwork.networkTimeSync && !getTimeSyncEnabled()) return null;
      return getSedonaNetwork().postAsync(new Invocation(this, syncTime, null, cx));
    }

    return super.post(action, arg, cx);
  }


  //////////////////////////////////////////////////////////////////////////
// Ping
//////////////////////////////////////////////////////////////////////////

  /**
   * Post a ping.
   */
  public IFuture postPing()
  {
    // The ping runs on the network's async thread and is not awaited, so the returned future is
    // always null.
    getSedonaNetwork().postAsync(new Invocation(this, ping, null, null));
    return null;
  }

  /**
   * Checks the DASP session of the device.  If there is none, the device is
   * pinged by connecting a SoxClient.  If the session is closed the ping fails.
   */
  public void doPing()
  {
    if (!(isRunning() && getEnabled())) return;
    if (getStatus().isDisabled()) return;

    if (!getAddress().isValid())
    {
      pingFail("Invalid Address");
      return;
    }

    try
    {
      DaspSession dasp = comm().peekDaspSession(this);

      if (sedLog().isTraceOn())
        sedLog().trace("BSedonaBaseDevice.doPing() on " + this + (dasp == null ? ": no sub" : dasp.isClosed() ? ": closed" : "OK!"));

      // Having a session is not enough. A closed session counts as a failed ping, and only the
      // absence of a session triggers a connect test.
      if (dasp == null)  pingNoSub();
      else if (dasp.isClosed()) pingFail("DASP Session closed");  // dasp error
      else pingOk();                              // OK!
    }
    catch (Exception ex)
    {
      pingFail(ex.toString());
    }
  }

  /**
   * Ping Device by connecting and closing a SoxClient.
   */
  private void pingNoSub()
  {
    SoxClient sc = null;
    try
    {
      // makeSoxClient(false) always reuses the device's shared client from comm(). The finally
      // block therefore closes that shared client after the test connect.
      sc = makeSoxClient(false);
      if (soxLog().isTraceOn()) sc.traceMsg = true;
      sc.connect();
      pingOk();
      return;
    }
    catch (Exception ex)
    {
      // When the device is already down, repeated ping errors are not logged. The ping still
      // fails.
      if (!isDown())
      {
        sedLog().message("Error pinging " + this + ':' + ex);
        sedLog().trace("", ex);
      }
      pingFail(ex.toString());
    }
    finally
    {
      if (sc != null) sc.close();
    }
  }

  /**
   * Implements ping failing by clearing state associated with the device so that the state is
   * reloaded when the device is pinged again. Otherwise the cached state could be out of date.
   */
  public void pingFail(String msg)
  {
    // invalidate cached ids
    dtSvcId = -1;
    // soxUtil is cleared together with the ids so that schema and version data are read again
    // after the device comes back.
    dts_setClockId = -1;
    soxUtil = null;
    super.pingFail(msg);
  }


//////////////////////////////////////////////////////////////////////////
// Session Methods
//////////////////////////////////////////////////////////////////////////

  public SoxComm comm() { return getSedonaNetwork().comm();}
  public ChopanComm chopanComm() { return getSedonaNetwork().chopanComm(); }


//////////////////////////////////////////////////////////////////////////
// Component Event Handlers
//////////////////////////////////////////////////////////////////////////

  /**
   * Remove the ext from its component's handler, and drop the handler
   * once nothing is subscribed on it anymore.
   */
  public final void proxyExtChanged(BSedonaProxyExt ext, int compId, boolean cfg) {
    // Unlike unwatchPoint, dropping the handler here sends no remote unsubscribe.
    synchronized (handlerMap) {
      ComponentEventHandler h = (ComponentEventHandler)handlerMap.get(compId);
      if( h == null ) return;

      if( h.unsubscribe( ext, cfg ) )
        handlerMap.remove( h.compId );
    }
  }

  /**
   * Maps one remote component to the proxy exts subscribed to it,
   * per property slot, for config and runtime separately.
   */
  class ComponentEventHandler
  {
    ComponentEventHandler(int compId, SoxComponent sc)
    {
      this.compId = compId;
      this.sc = sc;
    }

    public String toString() { return "CEH:" + sc.name() + " id=" + compId; }

    /**
     * Add the specified BPointExt into the config or
     * runtime extension mapping table.  Returns false if there was
     * no subscription yet for that table, meaning the caller has
     * to subscribe remotely.
     */
    synchronized boolean subscribe(BSedonaProxyExt ext, boolean cfg)
    {
      boolean ret = true;
      if (cfg)
      {
        if (!csub)
        {
          // Each table has one entry per slot of the component type and is indexed by the ext's
          // property id. A propId at or beyond sc.type.slots.length therefore throws. Returning
          // false here tells the caller that this side has no remote subscription yet.
          cext = new Linked[sc.type.slots.length];
          ret = false;
          csub = true;
        }
        int propId = ext.getPropId();
        cext[propId] = Linked.add(cext[propId], ext);
      }
      else
      {
        if (!rsub)
        {
          rext = new Linked[sc.type.slots.length];
          ret = false;
          rsub = true;
        }
        int propId = ext.getPropId();
        rext[propId] = Linked.add(rext[propId], ext);
      }
      return ret;
    }

    /**
     * Remove the specified point ext from the mapping table.  Return
     * whether or not the component should be unsubscribed remotely.
     */
    synchronized boolean unsubscribe(BSedonaProxyExt ext, boolean cfg)
    {
      int propId = ext.getPropId();
      if (cfg)
      {
        // An ext whose removal leaves the config table empty drops the whole table. The next
        // config subscribe then returns false again, so a remote subscribe is re-requested. The
        // method returns true only when the other table is gone as well.
        if (!unsubscribe(cext, propId, ext)) return false;
        csub = false;
        cext = null;
        return rext == null;
      }
      else
      {
        if (!unsubscribe(rext, propId, ext)) return false;
        rsub = false;
        rext = null;
        return cext == null;
      }
    }

    /**
     * Perform the actual removal of the extensions.  Returns true
     * if the mapping table is empty afterwards.
     */
    private boolean unsubscribe(Linked[] ai, int propId, BSedonaProxyExt ext)
    {
      // A missing table counts as empty, so unsubscribing a side that was never subscribed clears
      // that side's flags.
      if (ai == null) return true;
      ai[propId] = Linked.remove(ai[propId], ext);

      // The table is empty only if every slot's list is null, so this scans all slots on each
      // removal.
      for (int i = 0; i < ai.length; ++i)
      {
        if (ai[i] != null) return false;
      }
      return true;
    }

    /**
     * Apply the event to the cached component and update all
     * extensions of the config or runtime mapping table.  Returns
     * false if that mapping table does not exist, meaning the
     * remote subscription should be severed.
     */
    synchronized boolean update(SoxMsg msg, boolean cfg) throws Exception
    {
      // UPDATE THE APPROPRIATE COMPONENT
      SoxClient sc = makeSoxClient(false);
      // Bytes 0 and 1 of an event are the flags and mask that receiveEvent already consumed.
      // Seeking to offset 2 puts the read position back on the component id, so applyToCache sees
      // the event from the id onward. This holds no matter how far the message was read before
      // this call.
      msg.seek(2);
      sc.applyToCache(msg, false);
      this.sc = sc.cache(compId);
      return update(cfg ? cext : rext, this.sc);
    }

    /**
     * Iterate over all extensions in the mapping table and call
     * update().  Returns false if there is no mapping table.
     */
    private boolean update(Linked[] ai, SoxComponent s) throws Exception
    {
      if (ai == null) return false;
      boolean ret = true;
      for (int i = 0; i < ai.length; ++i)
      {
        if (ai[i] == null) continue;
        Linked l = ai[i];
        for (; l != null; l = l.nxt)
        {
          l.ext.update(s);
        }
      }
      return ret;
    }

    /**
     * Whether config (true) or runtime (false) extensions are mapped.
     */
    synchronized boolean isSubscribed(boolean cfg)
    {
      return cfg ? cext != null : rext != null;
    }

    synchronized void spy(SpyWriter out)
    {
      out.prop("ComponentEventHandler:", sc.name());
      out.trTitle("component " + Integer.toString(compId), 2);
      out.prop("csub", csub);
      out.prop("rsub", rsub);
      spyExt(out, cext, "cext");
      spyExt(out, rext, "rext");
    }

    private void spyExt(SpyWriter out, Linked[] pe, String extName)
    {
      if (pe == null)
      {
        out.prop(extName, "null");
      }
      else
      {
        out.prop(extName, pe.length);
        for (int row = 0; row < pe.length; row++)
        {
          if (pe[row] == null) continue;
          out.w("<tr>").th(Integer.toString(row)).w("<td align='left' nowrap='true'>");
          Linked n = pe[row];
          while (n != null)
          {
            out.w(n.ext.getParent().getName());
            n = n.nxt;
            if (n != null) out.w(",");
          }
          out.w("</td>").w("</tr>\n");
        }
      }
    }

    /**
     * cext holds the config exts and rext the runtime exts. csub and rsub are true exactly while
     * the matching table is non-null.
     */
    int compId;
    SoxComponent sc;
    Linked[] cext, rext;
    boolean csub, rsub;
  }

  static class Linked
  {
    Linked(BSedonaProxyExt pext) { this.ext = pext; }

    static Linked add(Linked l, BSedonaProxyExt pe)
    {
      // Each add appends at the tail, so an ext added twice appears twice. remove takes out only
      // the first entry with the same identity.
      Linked ln = new Linked(pe);
      if (l == null) return ln;
      Linked r = l;
      while (r.nxt != null) r = r.nxt;
      r.nxt = ln;
      return l;
    }

    static Linked remove(Linked l, BSedonaProxyExt pe)
    {
      if (l == null) return null;
      // Removing the head returns the next entry as the new head, so callers must store the
      // returned list.
      if (l.ext == pe) return l.nxt;
      Linked r = l;
      Linked n = l.nxt;
      while (n != null)
      {
        if (n.ext == pe) break;
        r = n;
        n = n.nxt;
      }
      if (n != null) r.nxt = n.nxt;
      return l;
    }

    static boolean contains(Linked l, BSedonaProxyExt pe)
    {
      Linked r = l;
      while (r != null)
      {
        if (r.ext == pe) return true;
        r = r.nxt;
      }
      return false;
    }

    BSedonaProxyExt ext;
    Linked nxt;
  }


//////////////////////////////////////////////////////////////////////////
// Algorithms
//////////////////////////////////////////////////////////////////////////

  /**
   * TuningChanged
   */
  public void tuningChanged(BSedonaTuningPolicy policy, Context cx)
  {
    BComponent device = getPoints();

    ComponentTreeCursor cursor = new ComponentTreeCursor(device, null);

    while (cursor.next(BControlPoint.class))
    {
      BControlPoint cp = (BControlPoint)cursor.get();
      if (cp.getProxyExt() instanceof BSedonaProxyExt) ((BSedonaProxyExt)cp.getProxyExt()).tuningChanged(policy, cx);
    }
  }

  /**
   * Queue a write to be issued on resubscribe.
   */
  public void addPendingWrite(BSedonaProxyExt ext)
  {
    synchronized (pendingWrites)
    {
      pendingWrites.add(ext);
    }
  }

  /**
   * Queue an action to be invoked on resubscribe.
   */
  public void addPendingAction(BNSedonaAction act, BComponent tgt, BValue arg)
  {
    synchronized (pendingActions)
    {
      pendingActions.add(new PendingAction(act, tgt, arg));
    }
  }

  class PendingAction
  {
    PendingAction(BNSedonaAction act, BComponent tgt, BValue arg) { this.act = act; this.tgt = tgt; this.arg = arg; }
    BNSedonaAction act;
    BComponent tgt;
    BValue arg;
  }

  /**
   * Callback notification for communication errors on session.
   */
  public void sessionClosed(DaspSession session)
  {
    String cause = session.closeCause();
    // Only a close caused by a timeout fails the ping. Other close causes leave the status
    // unchanged.
    if (cause.indexOf("timeout") >= 0) pingFail(cause);
  }

  /**
   * Is Platform Session Open,
   * @return true if at least one platform session is open
   */
  public boolean isPlatformSessionOpen()
  {
    boolean isOpen = false;
    if (platformSessions.size() > 0) isOpen = true;
    return isOpen;
  }


//////////////////////////////////////////////////////////////////////////
// Time Synch Attributes
//////////////////////////////////////////////////////////////////////////

  /**
   * Fox method to trigger time synch.
   */
  public void doSyncTime(Context cx)
  {
    if (getStatus().isDisabled()) return;
    if (cx == BSedonaBaseNetwork.networkTimeSync && !getTimeSyncEnabled()) return;

    try
    {
      // Get cached initial references
      if (dtSvcId <= 0 || dts_setClockId < 0)
      {
        if (sedLog().isTraceOn())
        {
          sedLog().trace("Sync Time on " + this + ": " + "Finding DateTimeService...");
        }

        SoxClient sc = makeSoxClient(false);
        sc.connect();
        Schema s = sc.readSchema();
        sedona.Type type = s.type("datetime::DateTimeService");
        // The kit check comes before any use of the type, so a device without the datetime kit
        // fails here with a clear message instead of in the search.
        if (s.kit("datetime") == null) throw new UnsupportedOperationException("Sedona device does not have datetime kit installed!");

        SoxComponent app = sc.loadApp();
        SoxComponent c = getDateTimeService(app, type);
        if (c == null) throw new UnsupportedOperationException("Sedona app does not have a datetimeService!");
        c.dump();
        Slot setClockId = c.slot("setSysClock");
        dtSvcId = c.id();
        dts_setClockId = setClockId.id;
      }


      // send method call ('i' = invoke)
      SoxMsg msg = SoxMsg.make(105);
      // The invoke message carries the service's component id (u2), the setSysClock slot id (u1),
      // and then the time as a long.
      msg.u2(dtSvcId);
      msg.u1(dts_setClockId);
      BAbsTime now = BAbsTime.now();
      // The value sent is nanoseconds since TimeUtil.epochMillis. For example, 1500 ms after that
      // epoch gives 1,500,000,000 ns.
      BLong systemTimeNanos = BLong.make((now.getMillis() - TimeUtil.epochMillis) * 1000000L);
      msg.writeValue(systemTimeNanos, SoxMsg.longId);
      comm().sendRequestSynch(this, msg);
      if (sedLog().isTraceOn())
      {
        sedLog().trace("Sync Time on " + this + ": " + now.toString(showMillis));
      }
      // The last-sync time is updated only when the request succeeds. Failures are logged and not
      // rethrown.
      setTimeOfLastSync(now);
      return;
    }
    catch (Exception ex)
    {
      if (sedLog().isTraceOn())
        sedLog().trace("Cannot send time synch to Sedona device " + this + ':' + ex, ex);
      else
        sedLog().message("Cannot send time synch to Sedona device " + this + ':' + ex);
    }
  }
  private static final Context showMillis =
    BFacets.make("showSeconds", BBoolean.TRUE, "showMilliseconds", BBoolean.TRUE);

  private SoxComponent getDateTimeService(SoxComponent c, sedona.Type type)
  {
    SoxComponent x = null;
    SoxComponent[] kids = c.children();
    for (int i = 0; i < kids.length; i++)
    {
      SoxComponent k = kids[i];
      // This is a depth-first search that returns the first match in child order. A matching
      // component's own children are not searched.
      if (k.type.is(type))
      {
        return k;
      }
      else
      {
        x = getDateTimeService(k, type);
        if (x != null) return x;
      }
    }

    return null;
  }
  protected int dtSvcId;
  protected int dts_setClockId;


//////////////////////////////////////////////////////////////////////////
// Associate
//////////////////////////////////////////////////////////////////////////

  public void doAssociate(BDeviceAssociateInfo info)
    throws Exception
  {
    // First save the app out to the station
    checkPathSegments(info.getNetworkName());
    checkPathSegments(info.getFilename());
    FilePath dir = getAppStoreHome(info.getNetworkName());
    FilePath fp = dir.merge(info.getFilename());
    // The ".." check and this prefix check together keep the file inside the device's app store.
    // For example, network "n" on device "d" must resolve under "^sedona/store/n/d/apps/".
    if (!fp.toString().startsWith(dir.toString() + "/"))
      throw new IllegalArgumentException("Invalid app file name: " + info.getFilename());


    // Save the app to disk
    BIFile file = null;

    if (Sys.getStation() == null)
    {
      String path = fp.toString();
      // Without a station, "^" is resolved against this component's absolute ord instead of the
      // station home.
      path = expandStationHome(path, getAbsoluteOrd().toString());

      // if Workbench, change the store path so it points to the store of the local workbench
      if (path.startsWith("local:|file:")) path = path.substring(12);
      path = path.replace('\\', '/');
      FilePath fileP = new FilePath(path);
      file = BFileSystem.INSTANCE.makeFile(fileP);
    }
    else file = BFileSystem.INSTANCE.makeFile(fp);

    file.write(info.getApp().copyBytes());
    // Save the path in the app file slot
    setAppFile(BOrd.make(fp));
  }

  private static void checkPathSegments(String name)
  {
    // Segments are split on both "/" and "\" so that ".." is caught with either separator.
    String[] parts = name.split("[/\\\\]");
    for (int i = 0; i < parts.length; i++)
    {
      if (parts[i].equals("..")) throw new IllegalArgumentException("Invalid path: " + name);
    }
  }

  private final FilePath getAppStoreHome(String networkName)
  {
    // The store path is "^sedona/store/<network>/<device name>/apps", so renaming the device
    // changes where associated apps are saved.
    return new FilePath("^sedona/store/" + networkName + "/" + getName() + "/apps");
  }

  /**
   * If there is a "^" then remove it and put orig into the correct place in origRef
   * Note: This code is a little weird as it makes the assumption that the original reference is relative to  "^" so
   *       it will just copy the tail of the original ref.
   */
  public static String expandStationHome(String ref, String origRef)
  {
    int p = ref.indexOf("^");
    // A reference without "^" is returned unchanged.
    if (p < 0) return ref;

    int is = origRef.indexOf("stations");
    // is + 9 skips "stations/", so start is the slash after the station name. For example, origRef
    // "a/stations/demo/slot" with ref "^sedona/store" gives "a/stations/demo/sedona/store".
    int start = origRef.indexOf("/", is + 9);
    String origRefTrim = origRef.substring(0, start + 1);

    ref = origRefTrim + ref.substring(p + 1);
    return ref;
  }


//////////////////////////////////////////////////////////////////////////
// Misc
//////////////////////////////////////////////////////////////////////////

  /**
   * Transaction Id Allocator.
   */
  public int xid()
  {
    int xid = xactId++;
    // The counter wraps before it reaches 0xffff, so the ids returned run from 0 to 0xfffe. For
    // example, when xactId is 0xfffe that value is returned, the counter becomes 0xffff, and it is
    // reset to 0 for the next call.
    if (xactId >= 0xffff) xactId = 0;
    return xid;
  }

  /**
   * Add ext to the appropriate subscribe buckets.
   */
  public boolean pollSubscribe(BSedonaProxyExt ext)
  {
    // String points are scheduled individually and never enter a poll group. Other exts join the
    // first group that accepts them, and a new group is created only if none does.
    if (ext.getParentPoint() instanceof BStringPoint)
    {
      getSedonaNetwork().getPollScheduler().subscribe(ext);
      return true;
    }

    for (Iterator it = pollGroups.iterator(); it.hasNext();)
    {
      BPollGroup group = (BPollGroup)it.next();
      if (group.add(ext)) return true;
    }

    BPollGroup group = new BPollGroup(ext);
    pollGroups.add(group);
    getSedonaNetwork().getPollScheduler().subscribe(group);
    // Always true, since every ext ends up scheduled.
    return true;
  }

  public boolean pollUnsubscribe(BSedonaProxyExt ext)
  {
    boolean found = false;
    // Iterating backwards lets an emptied group be removed by index without skipping the next
    // group. The ext is removed from every group that contains it.
    for (int i = pollGroups.size() - 1; i >= 0; --i)
    {
      BPollGroup group = (BPollGroup)pollGroups.get(i);
      if (group.contains(ext))
      {
        group.remove(ext);
        found = true;
        if (group.getSize() == 0)
        {
          getSedonaNetwork().getPollScheduler().unsubscribe(group);
          pollGroups.remove(i);
        }
      }
    }
    return found;
  }

  /**
   * Used to signal that a watch request has been made from the device.  This
   * method will issue the appropriate messages to obtain event notification
   * asynchronously.
   */
  public final boolean watchPoint(BSedonaProxyExt proxyPt, Context cx)
      throws Exception
  {
    if (!isRunning()) return false;
    if (!getEnabled()) return false;
    return subscribe(proxyPt);
  }

  /**
   * Unwatch a point.
   */
  public final void unwatchPoint(BSedonaProxyExt proxyPt, Context cx)
  {
    if (!isRunning()) return;
    unsubscribe(proxyPt);
  }


  /**
   * Resend all subscriptions and process the pending writes,
   * subscribes and actions.
   */
  public void resubscribe()
    throws Exception
  {
    int i;

    final boolean trace = sedLog().isTraceOn();
    if (trace) sedLog().trace("resubscribe dev:" + getName());

    ////////////////////////////////////
    // RESUBSCRIBE
    ////////////////////////////////////
    final int[] rsub, csub;
    int rcnt = 0, ccnt = 0;
    synchronized (handlerMap)
    {
      // Each handler contributes at most one id to each array, so handlerMap.size() bounds both
      // counts.
      csub = new int[handlerMap.size()];
      rsub = new int[handlerMap.size()];
      IntHashMap.Iterator it = handlerMap.iterator();
      while (it.hasNext())
      {
        ComponentEventHandler h = (ComponentEventHandler)it.next();
        if (trace)
          sedLog().trace("ceh " + h + ": runtimes=" + h.isSubscribed(true) + ": configs=" + h.isSubscribed(false));
        // csub collects handlers with config exts (isSubscribed(true)) and rsub collects those
        // with runtime exts.
        if (h.isSubscribed(true)) csub[ccnt++] = h.compId;
        if (h.isSubscribed(false)) rsub[rcnt++] = h.compId;
      }
    }
    // The ids are copied under the lock and the requests are sent after it is released, so the
    // round trips do not hold handlerMap.
    for (int k = 0; k < ccnt; ++k) sendSubscribe(csub[k], true);
    for (int k = 0; k < rcnt; ++k) sendSubscribe(rsub[k], false);


    ////////////////////////////////////////////
    // PROCESS PENDING WRITES THAT REQUIRED SUBS
    ////////////////////////////////////////////
    final BSedonaProxyExt[] pw;
    synchronized (pendingWrites)
    {
      if (trace) sedLog().trace("issuing pending writes:" + pendingWrites.size());
      // Copying and clearing under the lock means entries queued while this pass runs stay queued
      // for the next resubscribe.
      pw = (BSedonaProxyExt[])pendingWrites.copy().trim();
      pendingWrites.clear();
    }

    for (i = 0; i < pw.length; i++)
    {
      pw[i].doWrite(null);
    }


    ////////////////////////////////////
    // DELAYED SUBSCRIBES
    ////////////////////////////////////
    final BSedonaProxyExt[] proxyExts;
    synchronized (pendingSubs)
    {
      if (trace) sedLog().trace("issuing pending subscribes:" + pendingSubs.size());
      proxyExts = (BSedonaProxyExt[])pendingSubs.copy().trim();
      pendingSubs.clear();
    }
    for (i = 0; i < proxyExts.length; i++)
    {
      try
      {
        // A failed subscribe marks only that ext as failed, and the remaining pending subscribes
        // still run.
        subscribe(proxyExts[i]);
      }
      catch (Exception ex)
      {
        proxyExts[i].readFail(ex.toString());
      }
    }

    ////////////////////////////////////
    // PROCESS PENDING ACTIONS
    ////////////////////////////////////
    final PendingAction[] sa;
    synchronized (pendingActions)
    {
      if (trace) sedLog().trace("invoking pending actions:" + pendingActions.size());
      sa = (PendingAction[])pendingActions.copy().trim();
      pendingActions.clear();
    }

    for (i = 0; i < sa.length; i++)
    {
      PendingAction x = sa[i];
      try
      {
        // Each action runs at most once per resubscribe. A failure is logged and the action is not
        // queued again.
        x.act.invoke(x.tgt, x.arg);
      }
      catch (Exception ex)
      {
        sedLog().message("Could not invoke action " + x.act + " on " + x.tgt + ':' + ex);
        sedLog().trace("", ex);
      }
    }
  }
  Array pendingSubs;
  Array pendingWrites;
  Array pendingActions;

  /**
   * Subscribe to events made from the device.  This will result in the
   * device requesting a subscription from the remote Sedona device.
   *
   * We keep track of every PointExt instance that maps to a particular
   * component id.
   */
  private final boolean subscribe(BSedonaProxyExt ext)
      throws Exception
  {
    final int ndx = ext.getComponentId();
    final boolean cfg = ext.getCfg();
    if (sedLog().isTraceOn()) sedLog().trace("subscribe dev:" + getName() + " comp:" + ndx + (cfg ? " configs" : " runtimes"));

    boolean watch = false;
    final SoxClient sc;

    sc = makeSoxClient(false);

    // The component read below is a blocking request made while handlerMap is locked. Other
    // subscribes, unsubscribes, resubscribes and update lookups on this device wait until it
    // completes.
    synchronized (handlerMap)
    {
      ComponentEventHandler h = (ComponentEventHandler)handlerMap.get(ndx);

      if (h == null)
      {
        DaspSession s = comm().peekDaspSession(this);
        // With no DASP session the ext is queued in pendingSubs, so resubscribe subscribes it
        // again after a session is opened. The read below still goes ahead on the session returned
        // by getDaspSession.
        if (s == null)  // no session yet: queue the subscribe and open one
        {
          synchronized (pendingSubs)
          {
            pendingSubs.add(ext);
          }
          s = comm().getDaspSession(this);
        }

        // read the component ('c' = readComp, 't' = tree)
        final SoxMsg read = SoxMsg.make(99);
        read.u2(ndx);
        read.u1(116);
        final SoxMsg msg = comm().sendRequest(this, read);
        // The first two reply bytes are consumed so that applyToCache starts at the component
        // data.
        msg.u1();
        msg.u1();  // data type
        sc.applyToCache(msg, false);
        final SoxComponent sc2 = sc.cache(ndx);
        // A handler is created only after its component has been read into the SoxClient cache.
        // Its sc therefore always refers to a cached component.
        handlerMap.put(ndx, h = new ComponentEventHandler(ndx, sc2));
      }
      watch = h.subscribe(ext, cfg);
    }

    // watch is true when this side was already subscribed remotely, so only this ext is polled.
    // When false, this ext is the first on that side and a remote subscribe is sent.
    if (watch)
    {
      ext.doPoll();
    }
    else
    {
      sendSubscribe(ndx, cfg);
    }

    // Always true once no exception is thrown, so watchPoint returns false only when the device is
    // not running or not enabled.
    return true;
  }

  /**
   * Unsubscribe a Component from what Watches may exist upon.
   */
  private final void unsubscribe(BSedonaProxyExt pext)
  {
    try
    {
      final int ndx = pext.getComponentId();
      final boolean cfg = pext.getCfg();

      if (sedLog().isTraceOn()) sedLog().trace("unsubscribe dev:" + getName() + " comp:" + ndx + (cfg ? " configs" : " runtimes"));

      synchronized (handlerMap)
      {
        ComponentEventHandler h = (ComponentEventHandler)handlerMap.get(ndx);
        if (h == null) return;
        if (!h.unsubscribe(pext, cfg)) return;
        handlerMap.remove(h.compId);
      }

      boolean send = true;
      SoxClient sc = comm().peekSoxClient(this);
      if (sc != null)
      {
        // The remote unsubscribe is skipped while the shared SoxClient's cached copy of the
        // component still shows a subscription.
        SoxComponent s = sc.cache(ndx);
        if (s != null && s.subscription() != 0) send = false;
      }
      if (send)  sendUnsubscribe(ndx, cfg);
    }
    catch (Throwable t)
    {
      // Every failure, including a failed unsubscribe request, is only traced. The local mapping
      // is already removed by then.
      sedLog().trace("", t);
    }

  }

  /**
   * Send SUBSCRIBE message to remote host.  This call will allow the
   * device to update the remote subscribed state of a particular
   * component.  Exceptional state is handled by the caller.
   */
  private final void sendSubscribe(int id, boolean cfg)
      throws Exception
  {
    if (soxLog().isTraceOn()) soxLog().trace("sendSubscribe dev:" + getName() + " comp:" + id + (cfg ? " configs" : " runtimes"));
    int mask = cfg ? 2 : 4;  // config : runtime

    SoxMsg send = SoxMsg.make(115);
    send.u1(mask & 0xFF);
    send.u1(1);  // component count
    send.u2(id);
    SoxMsg reply = comm().sendRequest(this, send);
    // The three reply bytes are read and discarded.
    reply.u1();
    reply.u1();
    reply.u1();
  }

  /**
   * Send the unsubscribe message to the remote host.
   */
  private final void sendUnsubscribe(int id, boolean cfg)
      throws Exception
  {
    if (soxLog().isTraceOn()) soxLog().trace("sendUnsubscribe dev:" + getName() + " comp:" + id + (cfg ? " configs" : " runtimes"));
    // Nothing is sent while the device is down, and the reply to an unsubscribe is never read.
    if (isDown()) return;
    int mask = cfg ? 2 : 4;  // config : runtime
    SoxMsg send = SoxMsg.make(117);
    send.u1(mask & 0xFF);
    send.u1(1);  // component count
    send.u2(id);
    comm().sendRequest(this, send);
  }


  /**
   * Received EVENT message for a component.  Config and runtime updates
   * are handed to processUpdate; errors are only printed.
   */
  public final void receiveEvent(SoxMsg msg, boolean subscribed)
  {
    if (!isRunning()) return;
    try
    {
      // The event header is the flags, the mask, a u2 component id and a command byte. Commands
      // other than config (99) and runtime (114) are ignored, but they still count as proof of
      // connection.
      msg.u1(); //no resp or event flags
      msg.u1(); //mask
      int ndx = msg.u2();
      int cmd = msg.u1();
      if (cmd == 99) processUpdate(msg, ndx, true, subscribed);   // 'c' config
      if (cmd == 114) processUpdate(msg, ndx, false, subscribed); // 'r' runtime
      pingOk(); // i.e. still connected
    }
    catch (Throwable t)
    {
      // Errors here are only printed to the console, not sent to the network log.
      t.printStackTrace();
    }
  }

  /**
   * Push the update work to a Tridium worker thread.
   */
  private final void processUpdate(final SoxMsg msg, final int compId, final boolean cfg, final boolean subscribed)
  {
    // The anonymous subclass supplies the real run(); the run() in UpdateAsync is empty. The
    // handler work and any unsubscribe request happen on the network's async thread, not on the
    // thread that received the event.
    getSedonaNetwork().postAsync(new UpdateAsync(msg, compId, cfg, subscribed)
    {
      public final void run()
      {
        doProcessUpdate(msg, compId, cfg, subscribed);
      }
    });
  }

  class UpdateAsync implements Runnable
  {
    UpdateAsync(SoxMsg msg, int compId, boolean cfg, boolean subscribed)
    {
      this.msg = msg;
      this.compId = compId;
      this.cfg = cfg;
      this.subscribed = subscribed;
    }

    /**
     * Empty on purpose. processUpdate overrides it, and an UpdateAsync used directly does nothing.
     */
    public void run()
    {
    }

    SoxMsg msg;
    int compId;
    boolean cfg;
    boolean subscribed;
  }

  void doProcessUpdate(SoxMsg msg, int compId, boolean cfg, boolean subscribed)
  {
    ComponentEventHandler h;
    synchronized (handlerMap)
    {
      h = (ComponentEventHandler)handlerMap.get(compId);
    }
    try
    {
      // An update is kept when a local handler still maps that side of the component, or when the
      // caller reports the component as subscribed. Otherwise nothing locally uses the event, so
      // the remote side is asked to stop sending it.
      if ((h != null && h.update(msg, cfg)) || subscribed) return;  // VALID
      sendUnsubscribe(compId, cfg);
    }
    catch (Throwable t)
    {
      sedLog().message("Unable to process update of compId=" + compId + ':' + t);
      sedLog().trace("", t);
    }
  }


//////////////////////////////////////////////////////////////////////////
// Event Handler Methods
//////////////////////////////////////////////////////////////////////////

  /**
   * Check if component is subscribed.
   */
  public boolean isSubscribed(int id)
  {
    ComponentEventHandler h;
    synchronized (handlerMap)
    {
      h = (ComponentEventHandler)handlerMap.get(id);
    }
    if (h == null) return false;
    return h.isSubscribed(true) || h.isSubscribed(false);
  }

  public boolean isAnySubscribed()
  {
    synchronized (handlerMap)
    {
      return handlerMap.size() > 0;
    }
  }


//////////////////////////////////////////////////////////////////////////
// Clients
//////////////////////////////////////////////////////////////////////////


  /**
   * Convenince for open new connection.  Throws exceptions if the device status is not valid.
   */
  public SoxClient makeSoxClient() throws Exception
  {
    if (!getStatus().isValid()) throw new IllegalStateException("Cannot open platform session: device is " + getStatus());
    return makeSoxClient(true);
  }

  /**
   * Returns the shared SoxClient of the device; if newSession is true and the
   * network does not share sessions, a new SoxClient is made instead.
   */
  public SoxClient makeSoxClient(boolean newSession) throws Exception
  {
    boolean reuse = true;
    // A new client is made only when newSession is true and the network does not share sessions.
    // In every other case the shared client from comm() is returned.
    if (newSession) reuse = getSedonaNetwork().getShareSessions();
    if (reuse)
    {
      return comm().getSoxClient(this);
    }
    else
    {
      return NSoxSocket.getDefault().makeSoxClient(getAddress().getInetAddress(),
        getAddress().getSoxPort(),
        getCredentials().getUsername(),
        getCredentials().getPassword().getString()
        );
    }
  }


  public Log sedLog() { return getSedonaNetwork().getLog(); }

  protected Log soxLog()     { return getSedonaNetwork().getLogSox(); }


//////////////////////////////////////////////////////////////////////////
// Spy
//////////////////////////////////////////////////////////////////////////

  public void spy(SpyWriter out)
      throws Exception
  {
    try
    {
      out.startProps("SedonaDevice");
      out.prop("addr.ip", getAddress().getIp());
      out.prop("addr.soxPort", getAddress().getSoxPort());
      out.prop("addr.chopanPort", getAddress().getChopanPort());
      out.prop("addr.inet", getAddress().getInetAddress());
      out.prop("dtSvcId", dtSvcId);
      out.prop("dts_setClockId", dts_setClockId);
      // The pending lists are read under their own locks, the same locks used by addPendingWrite
      // and resubscribe.
      out.prop("platformSessions", platformSessions.size());

      if (isRunning())
      {
        synchronized (pendingSubs)
        {
          out.prop("pendingSubs", pendingSubs.size());
          for (int i = 0; i < pendingSubs.size(); i++)
          {
            out.prop("pendingSubs:" + i, pendingSubs.get(i));
          }
        }
        synchronized (pendingWrites)
        {
          out.prop("pendingWrites", pendingWrites.size());
          for (int i = 0; i < pendingWrites.size(); i++)
          {
            out.prop("pendingWrites:" + i, pendingWrites.get(i));
          }
        }


        out.endProps();
        if (isRunning())
        {
          DaspSession dasp = comm().peekDaspSession(this);
          if (dasp != null)  BSoxSession.spy(out, dasp);

          if (soxUtil != null)
          {
            out.startProps("SoxUtil");
            out.prop("Sox Schema", soxUtil.getSchema());
            spyVersion(out);
            out.endProps();
          }
        }  //if Running

        // spy Chopan
        out.startProps("Chopan");
        out.prop("xactId", xactId);
        out.prop("pollGroups", pollGroups.size());
        for (int i = 0; i < pollGroups.size(); i++)
        {
          out.prop("" + i, pollGroups.get(i));
        }
        out.endProps();
        spyCeh(out);
      } //if Running
    }
    catch (Exception e)
    {
      sedLog().trace("Exception generating spy for " + this, e);
    }

    super.spy(out);
  }

  void spyCeh(SpyWriter pw)
      throws Exception
  {
    pw.startProps("ComponentEventHandler Table");
    synchronized (handlerMap)
    {
      IntHashMap.Iterator mi = handlerMap.iterator();
      while (mi.hasNext())
      {
        ((ComponentEventHandler)mi.next()).spy(pw);
      }
    }
    pw.endProps();
  }

  void spyVersion(SpyWriter out)
      throws Exception
  {
    VersionInfo versionInfo = soxUtil.getVersion();
    if (versionInfo != null)
    {
      out.prop("Version", versionInfo);
      out.prop("platformId", versionInfo.platformId);
      out.prop("scodeFlags", Integer.toHexString(versionInfo.scodeFlags));
      out.prop("kits", versionInfo.kits.length);
      for (int i = 0; i < versionInfo.kits.length; ++i)  out.prop("  ", versionInfo.kits[i]);
      out.prop("props", versionInfo.props.size());
      for (Enumeration e = versionInfo.props.keys(); e.hasMoreElements();)
      {
        String key = (String)e.nextElement();
        out.prop("  " + key, versionInfo.props.getProperty(key));
      }
    }
    else  out.prop("Version", "null");
  }


//////////////////////////////////////////////////////////////////////////
// Component Tool Methods
//////////////////////////////////////////////////////////////////////////

  /**
   * Method to support filtering of the tools on the device nav.
   */
  public BINavNode[] getNavChildren()
  {
    BINavNode[] navChildren = super.getNavChildren();

    // Tools and sox gateway are only shown to users with admin write permission on them.
    Array navKids = new Array(BINavNode.class);

    // Permissions are read with a null context, so the check uses the component's permissions and
    // not those of a particular user context.
    BPermissions toolsPermissions = getSedonaTools().getPermissions(null);
    BPermissions soxGatewayPermissions = getSoxGateway().getPermissions(null);

    for (int i = 0; i < navChildren.length; i++)
    {
      BINavNode kid = navChildren[i];
      if (kid instanceof BSedonaToolsContainer)
      {
        if (toolsPermissions.hasAdminWrite()) navKids.add(kid);
      }
      else if (kid instanceof BSoxDeviceGateway)
      {
        if (soxGatewayPermissions.hasAdminWrite()) navKids.add(kid);
      }
      else
      {
        navKids.add(kid);
      }
    }
    return (BINavNode[])navKids.trim();
  }

  /**
   * Method to support filtering of agents on the device view.
   */
  public AgentList getAgents(Context cx)
  {
    AgentList agents = super.getAgents(cx);

    BPermissions toolsPermissions = getSedonaTools().getPermissions(null);
    BPermissions soxGatewayPermissions = getSoxGateway().getPermissions(null);

    if (!toolsPermissions.hasAdminWrite())
    {
      AgentList soxTools = agents.filter(AgentFilter.is(BISoxPlatformTool.TYPE));
      for (int i = 0; i < soxTools.size(); i++) agents.remove(soxTools.get(i));

      AgentList toolsViews = agents.filter(AgentFilter.is(BToolsView.TYPE));
      for (int i = 0; i < toolsViews.size(); i++) agents.remove(toolsViews.get(i));
    }

    if (!soxGatewayPermissions.hasAdminWrite())
    {
      AgentList deviceMenus = agents.filter(AgentFilter.is(BSedonaDeviceMenuAgent.TYPE));
      for (int i = 0; i < deviceMenus.size(); i++) agents.remove(deviceMenus.get(i));
    }

    // put all BISoxPlatformTools at the bottom of the AgentList
    AgentList soxTools = agents.filter(AgentFilter.is(BISoxPlatformTool.TYPE));
    // BISoxPlatformTool agents are moved to the end of the list after the permission filtering
    // above.
    for (int i = 0; i < soxTools.size(); i++)
    {
      agents.toBottom(soxTools.get(i));
    }

    // need to go through the list of BIDeviceSoxPlatformTools and remove those that
    // are not intended for this device
    AgentList deviceSoxTools = agents.filter(AgentFilter.is(BIDeviceSoxPlatformTool.TYPE));
    AgentInfo[] a = deviceSoxTools.list();
    for (int i = 0; i < a.length; i++)
    {
      BIDeviceSoxPlatformTool tool = (BIDeviceSoxPlatformTool)a[i].getInstance();
      // Device tools that report they do not apply to this device are removed from the list.
      if (!tool.isToolForDevice(this))
      {
        agents.remove(a[i]);
      }
    }


    return agents;
  }

  public final BDevice getDevice() { return this;}
  /**
   * Returns a SedonaEnv. Note, the getSession() session must remain open as long as the SedonaEnv returned is in use.
   */
  public SedonaEnv getSedonaEnv()
  {
    if (getSpace() instanceof BFoxComponentSpace)
    {
      // The fox session must stay open for as long as the returned env is used, because the env
      // works through that session's channel.
      BFoxSession session = (BFoxSession)getSession();

      BFoxSedonaEnvChannel envChannel = (BFoxSedonaEnvChannel)session.getConnection().getChannels().get("sedonaenv", BFoxSedonaEnvChannel.TYPE);

      return new FoxSedonaEnv(envChannel);
    }
    else return new LocalSedonaEnv();
  }

  /**
   * The tools call this method to open a new unique connection to the device. The user must call close() on the returned
   * PlatformSession so it can free up the new connection.
   * @param cred - if null then the default application credentials are used. Non-null credentials are only
   *               supported over fox.
   */
  public PlatformSession openPlatformSession(BUsernameAndPassword cred)
    throws Exception
  {
    if (!getStatus().isValid()) throw new IllegalStateException("Cannot open platform session: device is " + getStatus());

    if (getSpace() instanceof BFoxComponentSpace)
    {
      // Over fox, the session lives on the channel under the returned key and is not added to
      // platformSessions.
      int key = FoxDevicePlatformSession.getChannel(this).openSession(this,cred);
      return new FoxDevicePlatformSession(this,key);
    }

    if (cred == null)
    {
      // When the network shares sessions, makeSoxClient() returns the device's shared client
      // rather than a new connection. The session stays in platformSessions until sessionClosed
      // removes it.
      SoxClient client = makeSoxClient();
      client.connect();
      DevicePlatformSession session = new DevicePlatformSession(this, client);
      platformSessions.add(session);
      return session;
    }

    // Note when talking to a java device, non null cred is currently not supported.
    throw new UnsupportedOperationException("non-null credentials not supported yet");
  }

  /**
   * The local station has updated the app file,
   * so update our property with this new IFile ord.
   * @param ord
   */
  public void appUpdated(BOrd ord)
  {
    setAppFile(ord);
  }

   /**
   * Callback indicating that the platform session has been closed.
   */
  public void sessionClosed(DevicePlatformSession session)
  {
    // Remove the session from our array.
    platformSessions.remove(session);
  }


//////////////////////////////////////////////////////////////////////////
// Initialization
//////////////////////////////////////////////////////////////////////////

  private void initFields()
  {
    handlerMap  = null;

    xactId = 0;
    pollGroups = new Array(BPollGroup.class);

    dtSvcId = -1;
    dts_setClockId = -1;

    // Other Init
    soxUtil = null;
    platformSessions = new Array(PlatformSession.class);

  }

  // register fox channels
  static
  {
    // The channels are registered once, when this class is loaded, so fox connections made
    // afterward include them.
    BFoxChannelRegistry.getPrototype().add("sedonaenv", new BFoxSedonaEnvChannel());
    BFoxChannelRegistry.getPrototype().add("foxsox", new BFoxSoxChannel());
  }



  // Chopan Data
  private SoxUtil soxUtil;
  private int xactId;
  private Array pollGroups;

  // Sox Data
  private Array platformSessions;  // Sedona Platform Sessions opened from the device workbench

  // Point Handling and Mapping Data
  IntHashMap handlerMap;
}
