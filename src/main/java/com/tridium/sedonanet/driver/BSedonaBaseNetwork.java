/*
 * Runs a Sedona device network as a station service. On start it creates its logs, writes a
 * default sedona.properties if one is missing, starts two worker queues and then the Sox and
 * Chopan comm objects; on stop it tears these down in reverse order. Jobs posted through postAsync
 * and postWrite wait on those worker threads until the station reaches steady state. The network
 * also fans time sync and tuning changes out to every device found under it. It serves a small
 * text protocol for listing, reading, writing and deleting kit manifests, and answers two numbered
 * Fox calls about device host addresses.
 */
package com.tridium.sedonanet.driver;

import com.tridium.sedonanet.chopan.BChopanServer;
import com.tridium.sedonanet.driver.comm.ChopanComm;
import com.tridium.sedonanet.driver.comm.SoxComm;
import com.tridium.sedonanet.driver.point.BSedonaPollScheduler;
import com.tridium.sedonanet.driver.point.BSedonaTuningPolicy;
import com.tridium.sedonanet.driver.point.BSedonaTuningPolicyMap;
import com.tridium.util.ComponentTreeCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;

import javax.baja.agent.AgentList;
import javax.baja.control.trigger.BManualTriggerMode;
import javax.baja.control.trigger.BTimeTrigger;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.file.FileUtil;
import javax.baja.license.Feature;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BIService;
import javax.baja.sys.BLink;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.IFuture;
import javax.baja.util.Queue;
import javax.baja.util.Worker;

import sedona.Env;
import sedona.KitPart;
import sedona.manifest.ManifestDb;

/**
 * Abstract base whose public non-final hooks, such as onServiceStarted, onServiceStopped,
 * isDeviceDiscoverySupported and the discovered-device getters, can be overridden by subclasses.
 */
public abstract class BSedonaBaseNetwork
    extends BDeviceNetwork
    implements BIService {

//////////////////////////////////////////////////////////////////////////
// Slots
//////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the tuning policies.
   */
  public static final Property tuningPolicies =
      newProperty(0, new BSedonaTuningPolicyMap(), null);

  /**
   * Tuning policy map, which getNavChildren lists right after the poll scheduler.
   */
  public BSedonaTuningPolicyMap getTuningPolicies() {
    return (BSedonaTuningPolicyMap)get(tuningPolicies);
  }
  public void setTuningPolicies(BSedonaTuningPolicyMap v) {
    set(tuningPolicies, v, null);
  }

////////////////////////////////////////////////////////////////
// PollScheduler
////////////////////////////////////////////////////////////////

  /**
   * Slot for the pollScheduler.
   */
  public static final Property pollScheduler =
      newProperty(0, new BSedonaPollScheduler(), null);

  public BSedonaPollScheduler getPollScheduler() {
    return (BSedonaPollScheduler)get(pollScheduler);
  }
  public void setPollScheduler(BSedonaPollScheduler v) {
    set(pollScheduler, v, null);
  }

////////////////////////////////////////////////////////////////
// CommConfig
////////////////////////////////////////////////////////////////

  /**
   * Slot for the Sedona communication configuration.
   */
  public static final Property commConfig =
      newProperty(0, new BSedonaCommConfig(), null);

  /**
   * Comm settings struct; getSessionLingerTime converts its seconds to milliseconds.
   */
  public BSedonaCommConfig getCommConfig() {
    return (BSedonaCommConfig)get(commConfig);
  }
  public void setCommConfig(BSedonaCommConfig v) {
    set(commConfig, v, null);
  }

////////////////////////////////////////////////////////////////
// ChopanServer
////////////////////////////////////////////////////////////////

  /**
   * Slot for the chopanServer.
   */
  public static final Property chopanServer =
    newProperty(Flags.HIDDEN, new BChopanServer(), null);

  /**
   * Hidden child holding the Chopan server component, so it stays out of normal property views.
   */
  public BChopanServer getChopanServer() {
    return (BChopanServer)get(chopanServer);
  }

  public void setChopanServer(BChopanServer v) {
    set(chopanServer, v, null);
  }

////////////////////////////////////////////////////////////////
// Debugging
////////////////////////////////////////////////////////////////

  /**
   * Slot "linkDebug".
   */
  public static final Property linkDebug =
    newProperty(0, false, null);

  /**
   * Flag indicating if link
   * debugging is enable/disable.
   */
  public boolean getLinkDebug() { return getBoolean(linkDebug); }

  /**
   * Flag indicating if link
   * debugging is enable/disable.
   */
  public void setLinkDebug(boolean v) { setBoolean(linkDebug, v, null); }

  /**
   * Slot "transactionDebug".
   */
  public static final Property transactionDebug =
    newProperty(0, false, null);

  /**
   * Flag indicating if transaction
   * tracking is enable/disable.
   */
  public boolean getTransactionDebug() { return getBoolean(transactionDebug); }

  /**
   * Flag indicating if transaction
   * tracking is enable/disable.
   */
  public void setTransactionDebug(boolean v) { setBoolean(transactionDebug, v, null); }

////////////////////////////////////////////////////////////////
// TimeSyncTrigger
////////////////////////////////////////////////////////////////

  /**
   * Slot for the timeSynTrigger.
   */
  public static final Property timeSyncTrigger =
      newProperty(0, new BTimeTrigger(BManualTriggerMode.make()), null);

  public BTimeTrigger getTimeSyncTrigger() {
    return (BTimeTrigger)get(timeSyncTrigger);
  }
  public void setTimeSyncTrigger(BTimeTrigger v) {
    set(timeSyncTrigger, v, null);
  }

/////////////////////////////////////////////////////////
// ShareSessions
/////////////////////////////////////////////////////////

  /**
   * Slot for the shareSessions.
   */
  public static final Property shareSessions = newProperty(Flags.HIDDEN, true,
      null);

  public boolean getShareSessions() {
    return getBoolean(shareSessions);
  }

  public void setShareSessions(boolean v) {
    setBoolean(shareSessions, v, null);
  }

////////////////////////////////////////////////////////////////
// ManifestManagement
////////////////////////////////////////////////////////////////

  /**
   * Slot "manifestManagement".
   */
  public static final Action manifestManagement = newAction(Flags.HIDDEN, BString.DEFAULT, null);

  /**
   * ManifestManagement.
   */
  public BString manifestManagement(BString request) { return (BString)invoke(manifestManagement, request, null); }

////////////////////////////////////////////////////////////////
// SubmitDeviceDiscoveryJob
////////////////////////////////////////////////////////////////

  public static final Action submitDeviceDiscoveryJob =
      newAction(Flags.HIDDEN, new BSedonaDeviceDiscoveryConfig(), null);

  /**
   * Invokes the hidden discovery action, which runs doSubmitDeviceDiscoveryJob and returns the
   * submitted job's ord, or null when the network is in fatal fault.
   */
  public BOrd submitDeviceDiscoveryJob(BSedonaDeviceDiscoveryConfig config) {
    return (BOrd)invoke(submitDeviceDiscoveryJob, config,
      null);
  }

////////////////////////////////////////////////////////////////
// dumpSoxTransactions
////////////////////////////////////////////////////////////////

  /**
   * Slot "dumpSoxTransactions".
   */
  public static final Action dumpSoxTransactions = newAction(Flags.HIDDEN, null);

  /**
   * dumpSoxTransactions.
   */
  public void dumpSoxTransactions() { invoke(dumpSoxTransactions, null, null); }

////////////////////////////////////////////////////////////////
// clearSoxTransactions
////////////////////////////////////////////////////////////////

  /**
   * Slot "clearSoxTransactions".
   */
  public static final Action clearSoxTransactions = newAction(132, null);

  /**
   * clearSoxTransactions.
   */
  public void clearSoxTransactions() { invoke(clearSoxTransactions, null, null); }

////////////////////////////////////////////////////////////////
// submitSuperuserJob
////////////////////////////////////////////////////////////////

  /**
   * Slot "submitSuperuserJob".
   */
  public static final Action submitSuperuserJob =
    newAction(Flags.HIDDEN, new BUsernameAndPassword(), null);

  /**
   * Job to change superuser password on the
   * device.
   */
  public BOrd submitSuperuserJob(BUsernameAndPassword userNameAndPassword)
  {
    // Goes through the action framework to doSubmitSuperuserJob and returns the submitted job's
    // ord.
    return (BOrd)invoke(submitSuperuserJob, userNameAndPassword, null);
  }

////////////////////////////////////////////////////////////////
// syncTime
////////////////////////////////////////////////////////////////

  /**
   * Slot "syncTime".
   */
  public static final Action syncTime = newAction(0, null);

  /**
   * Sync time with all the devices
   * of the Sedona network.
   */
  public void syncTime() { invoke(syncTime, null, null); }

////////////////////////////////////////////////////////////////
// ServicePinReceived
////////////////////////////////////////////////////////////////

  /**
   * Slot for the servicePinReceived topic.
   */
  public static final Topic servicePinReceived =
      newTopic(Flags.HIDDEN, null);

  /**
   * Fires the hidden servicePinReceived topic with the reporting device's address, so linked
   * components and subscribers receive it.
   */
  public void fireServicePinReceived(BSedonaAddress v) {
    fire(servicePinReceived, v, null);
  }

//////////////////////////////////////////////////////////////////////////
// BIService
//////////////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  /**
   * Registers the network as a service under its own type only.
   */
  public Type[] getServiceTypes(){ return new Type[] { TYPE }; }

//////////////////////////////////////////////////////////////////////////
// BComponent
//////////////////////////////////////////////////////////////////////////

  /**
   * @exclude
   */
  public final void serviceStarted() {
    // Order matters here. The logs must exist before checkSedonaProperties logs through them, and
    // the queues are started before networkRunning turns true, so posting never reaches an unbuilt
    // queue. Queues are only built when null; serviceStopped nulls them, so each start gets fresh
    // ones. Any failure, including one from startComm, is logged and becomes configFail, and
    // onServiceStarted runs whether or not start succeeded.
    try {
      // Log names follow the component name; for example, a network named Net1 logs to
      // sedona-Net1, sedona-Net1.sox and sedona-Net1.chopan.
      log = Log.getLog(("sedona-" + getName()));
      logSox = Log.getLog(log.getLogName() + ".sox");
      logCho = Log.getLog(log.getLogName() + ".chopan");
      checkSedonaProperties();
      if (workQueue == null) {
        workQueue = new WaitWorker(new Queue(1000));
      }
      if (coalesceQueue == null) {
        coalesceQueue = new WaitWorker(new CoalesceQueue(1000));
      }
      // Worker threads are named after the component, so a network named Net1 gets threads
      // Net1:async and Net1:asyncEvent.
      workQueue.start(getName() + ":async");
      coalesceQueue.start(getName() + ":asyncEvent");
      startComm();

      networkRunning = true;
      configOk();
    } catch (Throwable e) {
      getLog().error("Error initializing SedonaNetwork " + getName(), e);
      configFail(e.getMessage());
    }
    onServiceStarted();
  }

  /**
   * Callback after the network service is started.
   */
  public void onServiceStarted() {
  }

  /**
   * @exclude
   */
  public final void serviceStopped() {
    // Comm stops first, then each queue is stopped and nulled so the next serviceStarted builds
    // new ones. Once networkRunning is false, postAsync and postWrite throw NotRunningException.
    stopComm();
    if (workQueue != null) {
      workQueue.stop();
      workQueue = null;
    }
    if (coalesceQueue != null) {
      coalesceQueue.stop();
      coalesceQueue = null;
    }
    networkRunning = false;
    onServiceStopped();
  }

  /**
   * Callback after the network service is stopped.
   */
  public void onServiceStopped() {
  }

  // If lib/sedona.properties under the Sedona home doesn't
  // exist yet, create it with the dasp settings commented out
  private final void checkSedonaProperties() {
    // Env.home is the Sedona home directory; the file checked is lib/sedona.properties under it.
    File dir = new File(Env.home, "lib");

    File file = new File(dir, "sedona.properties");
    // An existing file is never rewritten, so any edits to it survive restarts.
    if (!file.exists()) {
      PrintWriter out = null;
      try {
        log.message("Creating: " + file);
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        out = new PrintWriter(
            new FileOutputStream(file));
        // Every dasp line is written commented out, so the generated file changes no setting until
        // someone uncomments a line.
        out.println("# Auto-generated by BSedonaBaseNetwork");
        out.println("#dasp.idealMax         = 512");
        out.println("#dasp.absMax           = 512");
        out.println("#dasp.connectTimeout   = 30000");
        out.println("#dasp.receiveTimeout   = 30000");
        out.println("#dasp.sessionQueueMax  = 2000");
        out.println("#dasp.socketQueueMax   = 10000");
        out.println("#dasp.traceSend        = true");
        out.println("#dasp.traceReceive     = true");
        out.println("#dasp.sendRetry        = 1000");
        out.flush();
      } catch (Exception e) {
        // A write failure is only logged as a warning, so service start carries on without the
        // file.
        log.warning("Could not create: " + file, e);
      } finally {
        if (out != null) {
          // Closed in finally so the stream is released even when writing fails.
          out.close();
        }
      }
    }
  }

//////////////////////////////////////////////////////////////////////////
// License
//////////////////////////////////////////////////////////////////////////

  public Feature getLicenseFeature() {
    // Looks the feature up by vendor and feature name in the station license manager.
    return Sys.getLicenseManager().getFeature("tridium", "sedonanet");
  }

//////////////////////////////////////////////////////////////////////////
// Changes
//////////////////////////////////////////////////////////////////////////

  public void changed(Property p, Context cx) {
    super.changed(p, cx);
    if (!isRunning()) return;
  }

//////////////////////////////////////////////////////////////////////////
// BComponent
//////////////////////////////////////////////////////////////////////////

  public void atSteadyState() throws Exception {
    // Runs once the station reaches steady state. It pings every device, then adds a link, named
    // by the component because the name is null, from the time sync trigger's fireTrigger to this
    // network's syncTime action. Each firing of that trigger then ends in doSyncTime.
    super.atSteadyState();

    // ping each device
    BSedonaBaseDevice[] device = getDeviceList();
    for(int i = 0; i < device.length; i++){
      try{
        // An exception from one device's ping is swallowed so the remaining devices still get
        // pinged.
        device[i].ping();
      }catch(Exception e){}
    }

    // set the timeSyncTrigger to call network.syncTime()
    add(null,
        new BLink(
          getTimeSyncTrigger().getOrdInSession(), "fireTrigger",
          "syncTime", true), 6);
  }

//////////////////////////////////////////////////////////////////////////
// Job support
//////////////////////////////////////////////////////////////////////////

  /**
   * @exclude
   */
  public IFuture postAsync(Runnable runnable) {
    // networkRunning is checked first, and serviceStarted sets it true only after the queues are
    // built. The runnable goes onto the plain queue served by the :async thread and runs after
    // WaitWorker's steady-state wait. Callers get no future back.
    if (!networkRunning || !workQueue.isRunning()) throw new NotRunningException();
    ((Queue)workQueue.getTodo()).enqueue(runnable);
    return null;
  }

  /**
   * @exclude
   */
  public IFuture postWrite(Runnable runnable) {
    // Same gate as postAsync, but the runnable lands on the coalescing queue served by the
    // :asyncEvent thread.
    if (!networkRunning || !coalesceQueue.isRunning()) throw new NotRunningException();
    ((Queue)coalesceQueue.getTodo()).enqueue(runnable);
    return null;
  }

//////////////////////////////////////////////////////////////////////////
// BComplex
//////////////////////////////////////////////////////////////////////////

  /**
   * @exclude
   */
  public void childUnparented(Property prop, BValue value, Context cx) {
    // Removing a device while the network runs ends that device's Sox session; when the network is
    // not running nothing further happens.
    super.childUnparented(prop, value, cx);
    if (!isRunning()) return;
    if (value instanceof BSedonaBaseDevice) {
      BSedonaBaseDevice device = (BSedonaBaseDevice)value;
      comm.endSession(device);
    }
  }

//////////////////////////////////////////////////////////////////////////
// Point support
//////////////////////////////////////////////////////////////////////////

  /**
   * @exclude
   */
  public void tuningChanged(BSedonaTuningPolicy tuningPolicy, Context cx) {
    // Forwards the changed policy to every device under the network, including devices nested in
    // folders.
    BSedonaBaseDevice[] device = getDeviceList();
    for (int i = 0; i < device.length; ++i) {
      device[i].tuningChanged(tuningPolicy, cx);
    }
  }

  public boolean atNetworkSteadyState() {
    // Delegates to the station-wide steady state flag; WaitWorker polls this before running each
    // job.
    return Sys.atSteadyState();
  }

  public BSedonaBaseDevice[] getDeviceList() {
    // ComponentTreeCursor walks the whole subtree under this network, so devices inside folders
    // are collected too. The result is trimmed to an exact-length array, which is empty when there
    // are no devices.
    Array devices = new Array(BSedonaBaseDevice.class);
    ComponentTreeCursor cursor = new ComponentTreeCursor(this, null);
    while (cursor.next(BSedonaBaseDevice.class)) {
      devices.add(cursor.get());
    }
    return (BSedonaBaseDevice[])devices.trim();
  }

//////////////////////////////////////////////////////////////////////////
// SoxComm access
//////////////////////////////////////////////////////////////////////////
   
  /**
   * Get session manager.
   */
  public SoxComm comm() { return comm; }

  /**
   * Get Chopan Comm.
   */
  public ChopanComm chopanComm() { return chopanComm; }

//////////////////////////////////////////////////////////////////////////
// Comm
//////////////////////////////////////////////////////////////////////////

  public void doDumpSoxTransactions() {
    comm().dumpTransactions();
  }

  public void doClearSoxTransactions() {
    comm().clearTransactions();
  }

  /**
   * Get the configured session linger time
   * in milliseconds.
   */
  public long getSessionLingerTime() {
    // The config stores seconds, so multiplying by 1000 gives milliseconds; for example, the
    // default 60 s becomes 60000 ms.
    return getCommConfig().getSessionLingerTime() * 1000;
  }

////////////////////////////////////////////////////////////////
// TimeSync
////////////////////////////////////////////////////////////////

  public void doSyncTime(Context cx) {
    // get all the devices
    BSedonaBaseDevice[] device = getDeviceList();

    // set the time on them
    for(int i = 0; i < device.length; i++){
      // Each device's syncTime action runs with the networkTimeSync context, so a device can
      // compare the context against networkTimeSync to tell a network-wide sync from a direct
      // invoke.
      device[i].invoke(BSedonaBaseDevice.syncTime, null, networkTimeSync);
    }
  }

  /**
   * Context passed to the devices when the network syncs their time.
   */
  public static final Context networkTimeSync =
    new BasicContext()
    {
      public final boolean equals(Object obj)
      {
        // Identity equality means only this single instance matches networkTimeSync, so no other
        // context compares equal to it.
        return this == obj;
      }

      public final String toString()
      {
        return "SedonaNetwork:NetworkTimeSync";
      }

    };

////////////////////////////////////////////////////////////////
// ChangeSuperuserPassword
////////////////////////////////////////////////////////////////

  public BOrd doSubmitSuperuserJob(
    BUsernameAndPassword userNameAndPassword, Context cx)
  {
    // Builds the job for this network with the given credentials, submits it under the caller's
    // context and returns its ord.
    return new BChangeSuperuserJob(this, userNameAndPassword).submit(cx);
  }

////////////////////////////////////////////////////////////////
// Device Discovery
////////////////////////////////////////////////////////////////

  public boolean isDeviceDiscoverySupported()
  {
    // Discovery is off at this level, and the two discovered-device getters below return null
    // here.
    return false;
  }

  public BOrd doSubmitDeviceDiscoveryJob(
    BSedonaDeviceDiscoveryConfig config, Context cx)
  {
    // A network in fatal fault submits no job and returns null.
    if(isFatalFault()) return null;

    return new BSedonaLearnDevicesJob(null, config, this).submit(cx);
  }

  public BSedonaAddress[] getDiscoveredDeviceAddresses()
    throws Exception
  {
    return null;
  }

  public BSedonaLearnDeviceEntry[] getDiscoveredDevices()
    throws Exception
  {
    return null;
  }

  public BSedonaBaseDevice getDeviceByHostAddress(String hostAddress)
  {
    // Compares each device's resolved IP text against the argument, ignoring case, and returns the
    // first match or null.
    BSedonaBaseDevice[] devices = getDeviceList();

    for(int i = 0; i < devices.length; ++ i)
    {
      InetAddress ia = devices[i].getAddress().getInetAddress();
      // Devices whose address yields no InetAddress are skipped rather than compared.
      if (ia == null) continue;
      if (ia.getHostAddress().equalsIgnoreCase(hostAddress))
        return devices[i];
    }

    return null;
  }

////////////////////////////////////////////////////////////////
// ManifestManagement
////////////////////////////////////////////////////////////////

  public BString doManifestManagement(BString request)
    throws Exception
  {
    // Unwraps the action's string, runs the text protocol below and wraps the reply.
    return BString.make(doManifestManagement(request.getString()));
  }

  /**
   * The first line of the request is the command line, and anything after the first newline is the
   * body; the command line splits at its first space into command and arguments. For example, put
   * x, then a newline, then abc gives command put, args x and body abc, while list has no newline
   * or space and stays whole. A newline or space at index 0 does not split, because only positions
   * above zero count. Unknown commands get the reply error.
   */
  private final String doManifestManagement(String req)
    throws Exception
  {
    // parse the cmd
    String cmd = req;
    String body = "";
    int nl = req.indexOf('\n');
    if (nl > 0) { cmd = req.substring(0, nl); body = req.substring(nl+1); }

    // parse command and arguments
    String command = cmd;
    String args = "";
    int space = cmd.indexOf(' ');
    if (space > 0)
    {
      command = cmd.substring(0, space);
      args    = cmd.substring(space+1);
    }

    // dispatch
    if (command.equals("list"))   return manifestList();
    if (command.equals("get"))    return manifestGet(args);
    if (command.equals("put"))    return manifestPut(args, body);
    if (command.equals("delete")) return manifestDelete(args);
    return "error";
  }

  private final String manifestList()
    throws Exception
  {
    // Each installed kit with at least one part yields one line: the kit name, then a comma and
    // the lowercase hex checksum of each part. For example, checksums 255 and 16 give name,ff,10.
    // Kits with no parts are left out.
    String[] kits = ManifestDb.listInstalledKits();
    // 64 characters per kit is only the initial capacity; the buffer grows as needed.
    StringBuffer s = new StringBuffer(kits.length*64);
    for (int i=0; i<kits.length; i++)
    {
      KitPart[] x = ManifestDb.listInstalledParts(kits[i]);
      if (x.length == 0) continue;
      s.append(kits[i]);
      for (int j=0; j<x.length; ++j)
        s.append(',').append(Integer.toHexString(x[j].checksum));
      s.append('\n');
    }
    return s.toString();
  }

  private static File toManifestFile(String reqArgs)
    throws Exception
  {
    // Rejects, with IllegalArgumentException, any argument containing a forward slash, a
    // backslash, the platform separator or two dots, so the text can only name a kit part that
    // ManifestDb maps to a file.
    if (reqArgs.indexOf('/') >= 0 || reqArgs.indexOf('\\') >= 0 ||
        reqArgs.indexOf(File.separatorChar) >= 0 || reqArgs.indexOf("..") >= 0)
      throw new IllegalArgumentException("Invalid kit part: " + reqArgs);
    return ManifestDb.toFile(KitPart.parse(reqArgs));
  }

  private final String manifestGet(String reqArgs)
    throws Exception
  {
    // Returns the whole manifest file as one string.
    return FileUtil.readString(toManifestFile(reqArgs));
  }

  private final String manifestPut(String reqArgs, String body)
    throws Exception
  {
    File f = toManifestFile(reqArgs);
    // Creates the kit's directory before writing so a first put for a kit works; the body replaces
    // any existing file.
    f.getParentFile().mkdirs();
    // FileWriter encodes the body with the platform default charset.
    FileWriter out = new FileWriter(f);
    // Closed in finally so the file handle is released even when the write throws.
    try { out.write(body); }
    finally { out.close(); }
    return "ok";
  }

  private final String manifestDelete(String reqArgs)
    throws Exception
  {
    // Deletes the part's manifest file and replies ok.
    FileUtil.delete(toManifestFile(reqArgs));
    return "ok";
  }

//////////////////////////////////////////////////////////////////////////
// Spy
//////////////////////////////////////////////////////////////////////////

  public void spy(SpyWriter out)
    throws Exception
  {
    // Adds networkRunning to the spy page, then lets each queue and comm object add its own
    // section. The null checks cover the time before the first start and, for the queues, the time
    // after a stop.
    super.spy(out);

    out.startProps("SedonaBaseNetwork");
    out.prop("networkRunning", networkRunning);
    out.endProps();

    if (workQueue != null) workQueue.spy(out);
    if (coalesceQueue != null) coalesceQueue.spy(out);
    if (comm != null) comm.spy(out);
    if (chopanComm != null) chopanComm.spy(out);
  }

  public AgentList getAgents(Context cx)
  {
    AgentList agents = super.getAgents(cx);
    // Moves the device manager view to the head of the agent list, making it the first view
    // offered for the network.
    agents.toTop("sedonanet:SedonaDeviceManager");
    return agents;
  }

  public BINavNode[] getNavChildren()
  {
    // Nav order is fixed: the monitor first, then the poll scheduler and tuning policies, then
    // whatever the base class lists.
    BINavNode[] navChildren = super.getNavChildren();

    Array nodes = new Array(BINavNode.class);

    // add monitor
    nodes.add(getMonitor());

    // add sedona stuff
    nodes.add(getPollScheduler());
    nodes.add(getTuningPolicies());

    // add other nodes
    for(int i = 0; i < navChildren.length; ++ i)
      nodes.add(navChildren[i]);

    return (BINavNode[])nodes.trim();
  }

//////////////////////////////////////////////////////////////////////////
// Comm lifecycle
//////////////////////////////////////////////////////////////////////////

  private final void startComm() throws Exception {
    // Comm objects are built once and then reused across restarts, because stopComm stops them but
    // does not null them.
    if(comm == null){
      comm = new SoxComm(this);
    }

    if(chopanComm == null){
      chopanComm = new ChopanComm(this);
    }

    // a failure reaches serviceStarted, which logs it and leaves the network in fault
    comm.start();
    chopanComm.start();
  }

  private final void stopComm() {
    try {
      // Each stop sits in its own try so a failure on the Sox side still lets the Chopan side
      // stop; errors go to standard out, not to the network log.
      comm.stop();
    } catch(Throwable e) {
      System.out.println(e);
    }

    try {
      chopanComm.stop();
    } catch(Throwable e) {
      System.out.println(e);
    }
  }

//////////////////////////////////////////////////////////////////////////
// Fox
//////////////////////////////////////////////////////////////////////////

  public Object _fw(int callId, Object a, Object b, Object c, Object d)
  {
    // Dispatches Fox calls by numeric id; any id other than the two handled here returns null.
    switch(callId)
    {
      // getHostAddress
      case 9900:
      {
        // Call 9900 takes the device from the second argument and returns the IP from its address.
        BSedonaBaseDevice bsbd = (BSedonaBaseDevice)b;
        return bsbd.getAddress().getIp();
      }

      // getDevicesByHostAddress
      case 9901:
      {
        // Call 9901 returns every device whose IP equals the host address in the first argument,
        // ignoring case. The result is an exact-length array, empty when nothing matches.
        String hostAddress = (String)a;

        Array bsbdList = new Array(BSedonaBaseDevice.class);

        BSedonaBaseDevice[] devices = getDeviceList();

        for(int i = 0; i < devices.length; ++ i)
          {
            // Loads each device's slots before its address is read for the comparison.
            devices[i].loadSlots();

            if(devices[i].getAddress().getIp().equalsIgnoreCase
               (hostAddress))
              {
                bsbdList.add(devices[i]);
              }
          }

        return (BSedonaBaseDevice[])bsbdList.trim();
      }

      default:
      {
        return null;
      }
    }
  }

//////////////////////////////////////////////////////////////////////////
// Access
//////////////////////////////////////////////////////////////////////////

  public Log getLog() { return log; }
  public Log getLogSox() { return logSox; }
  public Log getLogCho() { return logCho; }

//////////////////////////////////////////////////////////////////////////
// Dependencies
//////////////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaBaseNetwork.class);
  /**
   * Worker that holds every job until the station is at steady state; it is an inner class so
   * process can call the network's atNetworkSteadyState.
   */
  class WaitWorker
    extends Worker {

//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////

    public WaitWorker(Worker.ITodo todo) {
      super(todo);
    }

//////////////////////////////////////////////////////////////////////////
// Work
//////////////////////////////////////////////////////////////////////////

    protected void process(Runnable work) throws Exception {
      while (!atNetworkSteadyState()) Thread.sleep(1000L);
      // The loop above checks once a second, so a job posted before steady state can wait up to a
      // second past it; a null entry is skipped.
      if (work != null) work.run();
    }
  }

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

  private final void resetFields() {
    // Puts every runtime field back to its unstarted state; the instance initializer below calls
    // it for each new network.
    comm = null;
    chopanComm = null;
    networkRunning = false;
    workQueue = null;
    coalesceQueue = null;
  }
  /**
   * Logs are assigned in serviceStarted, so getLog, getLogSox and getLogCho return null before the
   * first start.
   */
  private Log log;
  private Log logSox;
  private Log logCho;
  /**
   * Package-visible so other classes in this package can reach the comm objects directly.
   */
  SoxComm comm;
  ChopanComm chopanComm;
  /**
   * Set true only after a start reaches configOk, and set false on stop; it gates postAsync and
   * postWrite.
   */
  boolean networkRunning;

  /**
   * Plain queue worker fed by postAsync.
   */
  Worker workQueue;
  /**
   * Coalescing queue worker fed by postWrite.
   */
  Worker coalesceQueue;
{
  // Runs at construction, before any constructor body, so each instance begins with its runtime
  // fields cleared.
  resetFields();
}
}
