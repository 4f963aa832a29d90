/*
 * Runs a UDP server that answers CHoPAN requests for the parent Sedona network. A background
 * thread opens a DatagramSocket on the configured port and reads each datagram into a reused
 * request object. It dispatches the request by method: GET returns a property value or handles
 * maintenance-mode and service-pin URIs, PUT writes a property, and POST invokes an action. It
 * then sends the binary-encoded reply to the sender. Lifecycle callbacks and changes to enabled or
 * port start and stop the thread; stopServer clears alive and serverThread and closes the socket,
 * which ends the loop. Writes run under a context for a "CHoPAN" user that is cached in a static
 * field shared by all instances.
 */
package com.tridium.sedonanet.chopan;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Hashtable;

import javax.baja.license.Feature;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.security.PermissionException;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.Array;
import javax.baja.util.ByteArrayUtil;

import sedona.web.ByteUtil;
import sedona.web.WebReq;
import sedona.web.WebRes;

/**
 * Server process receiving CHoPAN messages.
 *
 */
public class BChopanServer  extends BComponent
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  public int getPort()                 { return getInt(port); }
  public void setPort(int v)           { setInt(port, v, null); }
  /**
   * Default UDP port is 1810; changing it while running and enabled restarts the server on the new
   * port.
   */
  public static final Property port    = newProperty(0, 1810, null);

  public boolean getEnabled()               { return getBoolean(enabled); }
  public void setEnabled(boolean v)         { setBoolean(enabled, v, null); }
  public static final Property enabled          = newProperty(0, true, null);

  public boolean getDebugOn()               { return getBoolean(debugOn); }
  public void setDebugOn(boolean v)         { setBoolean(debugOn, v, null); }
  public static final Property debugOn          = newProperty(0, false, null);

  public BStatus getStatus()                { return (BStatus)get(status); }
  public void setStatus(BStatus v)          { set(status, v, null); }
  /**
   * Read-only and transient, so it is recomputed by updateStatus rather than persisted.
   */
  public static final Property status           = newProperty(Flags.READONLY|Flags.TRANSIENT, BStatus.DEFAULT, null);

  public String getFaultCause()              { return getString(faultCause); }
  public void setFaultCause(String v)        { setString(faultCause, v, null);}

  /**
   * Mirrors the fault string and is empty when there is no fault.
   */
  public static final Property faultCause = newProperty(Flags.READONLY|Flags.TRANSIENT, "", null);


////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////
  public static final Action submitNiagaraDiscoverPointsJob = newAction(Flags.HIDDEN, BOrd.NULL, null);
  public BOrd doSubmitNiagaraDiscoverPointsJob(BOrd param, Context cx)
  {
	  // While disabled, no job is created and the caller receives null instead of a job ord.
	  if(!getEnabled())	return null;
	  BNiagaraDiscoverPointsJob job = new BNiagaraDiscoverPointsJob(param);
	  return job.submit(cx);
  }
  public BOrd submitNiagaraDiscoverPointsJob(BOrd param)
  {	  return (BOrd)invoke(submitNiagaraDiscoverPointsJob,param,null);  }
  public static final Type TYPE = Sys.loadType(BChopanServer.class);
  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public void started() throws Exception
  {
    super.started();
    // The log name comes from the parent network, so started must run before startServer, which
    // logs through this field.
    log = Log.getLog("sedona-"+getNetwork().getName()+".chopanSvr");
    if (getEnabled()) startServer();
  }

  public void stopped() throws Exception
  {
    super.stopped();
    // Only enabled servers are stopped here; disabling through changed has already stopped the
    // thread.
    if (getEnabled()) stopServer();
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);

    // Changes made before the component runs are ignored because started reads the current values.
    if (!isRunning()) return;

    if (p.equals(enabled))
    {
      if (getEnabled()) startServer();
      else stopServer();
      // The status shows the new enabled state at once; a successfully started thread updates it
      // again after binding.
      updateStatus();
    }
    else
    if (p.equals(port))
    {
      if (getEnabled())
      {
        // stopServer closes the old socket and drops the old thread reference, so the old loop
        // exits before the new thread binds the new port.
        stopServer();
        startServer();
      }
      updateStatus();
    }
  }

////////////////////////////////////////////////////////////////
// Server
////////////////////////////////////////////////////////////////

  void serverLoop()
  {
    try
    {
      synchronized (this)
      {
        // This check runs under the same lock as stopServer, so a thread that was replaced before
        // opening its socket exits without binding, and opening and closing ds cannot interleave.
        if (serverThread != Thread.currentThread()) return;
        ds = new DatagramSocket(getPort());
      }
    }
    catch (Exception e)
    {
      // The thread ends here and updateStatus copies this text into faultCause; the server stays
      // down until it is restarted.
      fault = "Cannot open port " + getPort() + ':' + e;
      log.warning(fault);
      updateStatus();
      return;
    }
    fault = null;
    updateStatus();

    log.trace("CHoPAN Server opened on port " + getPort());

    // One request and one response object are reused for every datagram; clear resets the response
    // and readBinary reparses the request each time.
    ChopanWebReq req = new ChopanWebReq();
    WebRes res = new WebRes();

    // stopServer ends the loop by clearing alive or replacing serverThread; closing the socket
    // makes a blocked receive throw into the catch below.
    while (alive && serverThread == Thread.currentThread())
    {
      try
      {
        // create dgram to hold receipt of new request
        byte[] receipt_data = new byte[500];
        // A datagram longer than 500 bytes is cut to the buffer length by receive.
        DatagramPacket packet =  new DatagramPacket(receipt_data, receipt_data.length);

        // wait on incoming DatagramPacket
        ds.receive(packet);

        if(log.isTraceOn())
        {
          log.trace("Server:Received UDP request from "+packet.getAddress()+":"+packet.getPort()+" ["+packet.getLength()+"] data len="+packet.getData().length);
          ByteUtil.hexDump(packet.getData(),0,packet.getLength());
        }

        byte[] reply = null;

        try
        {
          // parse request and invoke service
          clear(res);
          // Only the first getLength bytes are request data; the rest of the 500-byte buffer is
          // ignored.
          req.readBinary(new ByteArrayInputStream(packet.getData(),0,packet.getLength()));
          service(req, res, packet.getAddress().getHostAddress());
        }
        catch (Throwable e)
        {
          // A parse or dispatch failure still produces a 400 reply instead of dropping the
          // datagram.
          if (alive) e.printStackTrace();
          res.code = 400;
          res.reason = e.toString();
        }

        // write reply
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        res.writeBinary(b);
        reply = b.toByteArray();
        // The received packet is reused, so the reply goes to the address and port the request
        // came from.
        packet.setData(reply);
        packet.setLength(reply.length);

        if(log.isTraceOn())
        {
          log.trace("Server:Sending UDP response to "+packet.getAddress()+":"+packet.getPort());
          ByteUtil.hexDump(reply);
        }
        ds.send(packet);
      }
      catch (Exception e)
      {
        if (alive) log.message("Exception in ChopanServer:", e);
        // The loop continues after a failure unless the socket is gone, closed or unbound, as
        // happens after stopServer.
        if (ds == null || ds.isClosed() || !ds.isBound()) break;
      }
    }
  }

  /**
   * Service a request.
   */
  void service(ChopanWebReq req, WebRes res, String hostId)
  {
    try
    {
      // The device is matched by the sender's IP address and is null for unknown hosts.
      BSedonaBaseDevice device = getNetwork().getDeviceByHostAddress(hostId);
      String xid = req.get(XID);
      // The transaction id is echoed back so the client can match the reply to its request.
      if (xid != null)
        res.set(XID, xid);

      if(log.isTraceOn())
      {
        log.trace("Received CHoPAN request from "+device+" [xid:"+xid+"]");
        req.writeText(System.out);
      }

      // Any request from a known device counts as a successful ping.
      if (device != null) device.pingOk();

      if (req.method == "GET")
        doGet(req, res, device);
      else if ((req.method == "POST" || req.method == "PUT") && device == null)
      {
        res.code   = 403;
        res.reason = "Unknown device:" + hostId;
      }
      else if (req.method == "POST")
        doPost(req, res);
      else if (req.method == "PUT")
        doPut(req, res);
      else if (req.method == "TRACE" || req.method == "DELETE" || req.method == "HEAD" || req.method == "OPTIONS")
      {
        res.code   = 501;
        res.reason = "Method not implemented";
      }
      else
      {
        res.code = 400;
        res.reason = "Unknown method:" + req.method;
      }

      if(log.isTraceOn())
      {
        log.trace("Returning CHoPAN response:");
        res.writeText(System.out);
      }
    }
    catch (Throwable e)
    {
      // Anything that escapes the handlers becomes a 500 reply.
      if (alive) log.message("Exception processing CHoPAN request:", e);
      res.code = 500;
      res.reason = e.toString();
    }
  }

  BSedonaBaseNetwork getNetwork() { return (BSedonaBaseNetwork)getParent(); }

////////////////////////////////////////////////////////////////
// Get
////////////////////////////////////////////////////////////////


  private final void doGet(ChopanWebReq req, WebRes res, BSedonaBaseDevice device)
  {
    try
    {
      // check maintenance mode URI
      if (req.uri.toLowerCase().startsWith("mm"))
        checkMM(req, res, device);
      else if (req.uri.toLowerCase().startsWith("sp"))
        checkSP(req, res, device);
      else // check normal OBIX
      {
        // parse request
        if (!parseReq(req, res, false)) return;
        else
        {
          // return response
          res.code   = 200;
          res.reason = "OK";
          // The body is the current value of the resolved property, which parseReq fetched.
          res.body   = ObixUtil.encodeBinary(req.v);
        }
      }
    }
    catch (Exception e)
    {
      if (alive)
      {
        log.message("GET error: req=" + req.method + ' ' + req.uri);
        log.trace("", e);
      }
      res.code   = 400;
      res.reason = e.toString();
    }
  }

  private final void doPut(ChopanWebReq req, WebRes res)
  {
    try
    {
      // parse request
      if (!parseReq(req, res, false)) return;

      // decode BValue
      BValue nv = ObixUtil.decodeBinary(req.body, req.v);

      // For status values only the value and the null flag come from the request; the other status
      // bits of the stored value are kept.
      if(nv.getType().is(BStatusValue.TYPE))
      {
        // add support for chopan StatusXxx validity put
        BStatusValue nsv = (BStatusValue)nv;
        // The stored value is copied so it is not changed in place, and the copy is then set back
        // so a normal property change is fired.
        BStatusValue osv = (BStatusValue)req.o.asComplex().get(req.s.asProperty()).newCopy();
        osv.setValueValue(nsv.getValueValue());
        osv.setStatusNull(nsv.getStatus().isNull());
        // The write runs as the CHoPAN user, so that user's permissions apply and a refusal
        // becomes 401 below.
        req.o.asComplex().set(req.s.asProperty(), osv, getChopanContext());
      }
      else req.o.asComplex().set(req.s.asProperty(), nv, getChopanContext());

      // return response
      res.code   = 200;
      res.reason = "OK";
      // The reply echoes the decoded request value, not the merged status value that was stored.
      res.body   = ObixUtil.encodeBinary(nv);

    }
    catch (PermissionException e)
    {
      res.code = 401;
      res.reason = e.toString();
    }
    catch (Exception e)
    {
      if (alive)
      {
        log.message("PUT error: req=" + req.method + ' ' + req.uri + ' ' + ByteArrayUtil.toHexString(req.body));
        log.trace("", e);
      }
      res.code   = 400;
      res.reason = e.toString();
    }
  }

  private final void doPost(ChopanWebReq req, WebRes res)
  {
    try
    {
      // parse request
      if (!parseReq(req, res, true)) return;

      // decode as void
      BValue nv = ObixUtil.decodeBinary(req.body, null);

      // invoke action
      req.v = req.o.asComponent().invoke(req.s.asAction(), nv, getChopanContext());

      // return response
      res.code   = 200;
      res.reason = "OK";
      if (req.v != null)
        res.body   = ObixUtil.encodeBinary(req.v);

    }
    catch (PermissionException e)
    {
      res.code = 401;
      res.reason = e.toString();
    }
    catch (Exception e)
    {
      if (alive)
      {
        log.message("POST error: req=" + req.method + ' ' + req.uri + ' ' + ByteArrayUtil.toHexString(req.body));
        log.trace("", e);
      }
      res.code   = 400;
      res.reason = e.toString();
    }
  }

////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////

  /**
   * Update status properties based on current state.
   */
  private final void updateStatus()
  {
    // The update starts from the current bits, so bits other than 1, 2 and 4 are kept. For
    // example, enabled with network ok and a port fault gives bit 1 cleared, bit 4 cleared and bit
    // 2 set.
    int status = getStatus().getBits();

    // network status
    BStatus nStatus = getNetwork() == null ? BStatus.ok : getNetwork().getStatus();

    // disabled
    if (getEnabled() && !nStatus.isDisabled()) status &= ~1;
    else status |= 1;

    // down
    if (nStatus.isDown()) status |= 4;
    else status &= ~4;

    // fault
    if (fault != null || nStatus.isFault()) status |= 2;
    else status &= ~2;

    // update if changed
    if (oldStatus == status) return;
    setStatus(BStatus.make(status));
    oldStatus = status;
    setFaultCause(fault == null ? "" : fault);
  }

   private final boolean checkLicense()
{
	  Feature f = null;
	  // Any failure reading the license, such as a parent that is not a network, counts as
	  // unlicensed.
	  try { f = ((BSedonaBaseNetwork)(getParent())).getLicenseFeature(); } catch (Exception e) {}
	  if( f!=null)
		  return f.getb("export",false);
	  else
		  return false;
  }

  private final void startServer()
  {
	// Without the export feature, a fault is recorded and no thread is started.
	if( !checkLicense() )
	{
		fault = "CHoPAN server capability not licensed" ;
		log.error(fault);
		updateStatus();
		return;
	}

	// This creates the CHoPAN user and caches its context early; a failure is ignored here and
	// retried on each write.
	try{ getChopanContext(); }catch(Exception e){}

    alive = true;
    serverThread = new Thread(new Runnable()
        {
          public final void run() { serverLoop(); }
        },
        getNetwork().getName() + ":ChopanSvr:" + getPort());

    serverThread.start();
  }

  /**
   * Synchronized with the socket-opening block in serverLoop.
   */
  private final synchronized void stopServer()
  {
    alive = false;
    // The interrupt does not unblock receive; closing ds below is what wakes the loop.
    if (serverThread != null) serverThread.interrupt();
    serverThread = null;

    if (ds != null)  ds.close();
    ds = null;
  }

////////////////////////////////////////////////////////////////
// OBIX
////////////////////////////////////////////////////////////////

  private static final void clear(WebRes res)
  {
    // Every field is reset so values from the previous request do not leak into the next reply.
    res.version = "1.0";
    res.code    = 200;
    res.reason  = "-";
    res.body    = null;
  }

  /**
   * Common logic to parse request into object and slot.
   */
  private final boolean parseReq(ChopanWebReq req, WebRes res, boolean action)
  {

    // Step tracing needs both debugOn and trace logging.
    boolean trace = getDebugOn() && log.isTraceOn();


    // parse into object
    req.o = getObject(req.uri, trace);
    if (trace) log.trace("o=" + req.o);
    // Every lookup failure is reported as 404 with a reason that names the URI.
    if (req.o == null)
    {
      res.code   = 404;
      res.reason = req.uri + ":unknown object";
      return false;
    }
    if (!req.o.isComplex())
    {
      res.code   = 404;
      res.reason = req.uri + ":Object is not a BComplex";
      return false;
    }
    // Actions can only be invoked on components, not on plain complexes.
    if (action && !req.o.isComponent())
    {
      res.code   = 404;
      res.reason = req.uri + ":Object is not a BComponent";
      return false;
    }

    // parse into slot
    Array s = getSlot(req.o.asComplex(), req.uri);
    // s is never null here, because getObject already returned null for a URI without a host part.
    if (s.size() == 0)
    {
      res.code   = 404;
      res.reason = req.uri + ":unknown slot";
      return false;
    }
    // An ambiguous prefix match is rejected; for example, "ou" matching both "out" and "outRaw"
    // gives this error.
    if (s.size() > 1)
    {
      res.code   = 404;
      res.reason = req.uri + ":duplicate slot matches";
      return false;
    }
    req.s = (Slot)s.first();
    if (trace) log.trace("s=" + req.s);

    // check if slot is action or property
    if (action)
    {
      if (!req.s.isAction())
      {
        res.code   = 404;
        res.reason = req.uri + ":Slot is not an Action";
        return false;
      }
      // For actions no current value is fetched.
      return true;
    }
    else
    {
      if (!req.s.isProperty())
      {
        res.code   = 404;
        res.reason = req.uri + ":Slot is not a Property";
        return false;
      }
    }

    // get the current value
    req.v = req.o.asComplex().get(req.s.asProperty());
    if (trace) log.trace("v=" + req.v);
    if (req.v == null)
    {
      res.code   = 404;
      res.reason = req.uri + ":Cannot get value";
      return false;
    }

    return true;
  }

  /**
   * Get the BObject for a URI.
   */
  private final BObject getObject(String uri, boolean trace)
  {
    // find end of host name
    int n = uri.indexOf(".");
    // The URI must be host.slot. For example, "1a2.out" is resolved as ord "h:1a2" relative to
    // this component, and the slot name is "out".
    if (n <= 0) return null;

    // get host
    String hostName = uri.substring(0, n);
    BOrd hOrd = BOrd.make("h:" + hostName);
    if (trace) log.trace("hOrd=" + hOrd);

    try
    {
      return hOrd.get(this);
    }
    catch (UnresolvedException e)
    {
      // An unresolvable host gives null, which parseReq reports as an unknown object.
      return null;
    }
  }

  /**
   * Get the slots of the object matching the slot name in a URI.
   * An exact name match returns only that slot, otherwise all
   * slots whose names start with the given name are returned.
   */
  private final Array getSlot(BComplex target, String uri)
  {
    // find end of object path
    int n = uri.indexOf(".");
    if (n <= 0) return null;

    // The slot name is everything after the first dot, so any further dots stay part of the name.
    String sName = uri.substring(n+1);


    SlotCursor sc = target.getSlots();
    Array slots = new Array(Slot.class);
    while(sc.next())
    {
      // An exact match wins by dropping prefix matches collected so far. For example, with slots
      // "outRaw" then "out" and the name "out", outRaw is added and then cleared, leaving [out].
      if(sc.slot().getName().equals(sName))
      {
        slots.clear();
        slots.add(sc.slot());
        break;
      }
      if(sc.slot().getName().startsWith(sName))
      {
        // return array of matches
        slots.add(sc.slot());
      }
    }

    return slots;
  }

  /**
   * Static, so the context is shared by all servers and kept once created, even if the user is
   * later disabled.
   */
  static BasicContext chopanContext;

  public Context getChopanContext()
  {
    if (chopanContext == null)
    {
      try
      {
        BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
        BUser chopanUser = userService.getUser("CHoPAN");
        if(chopanUser == null)
        {
          // A missing CHoPAN user is created with default settings.
          Property tmp = userService.add("CHoPAN", new BUser());
          chopanUser = (BUser)userService.get(tmp);
        }

        // A disabled user leaves the context null, so every later call retries the lookup.
        if (!chopanUser.getEnabled())
          throw new PermissionException("CHoPAN User not enabled");

        chopanContext = new BasicContext(chopanUser);
      }
      catch (Exception e)
      {
        log.error("Unable to retrieve CHoPAN user context!!", e);
        // doPut and doPost turn this into a 401 reply.
        throw new PermissionException("Error retrieving CHoPAN User context");
      }
    }
    return chopanContext;
  }

  ////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

  /**
   * Check maintenance mode request.
   */
  private final void checkMM(WebReq req, WebRes res, BSedonaBaseDevice device)
  {
    try
    {
      res.code = 200;
      res.reason = "OK";

      // An unknown device always gets 200 with FALSE.
      if (device == null)
      {
        res.body   = ObixUtil.encodeBinary(BBoolean.FALSE);
        return;
      }

      // process timeout if passed
      int timeout = 60;
      byte[] body = req.body;
      if (body != null && body.length > 0)
        // mm mode timeout in seconds sent as a BLong
        timeout = ((BLong) ObixUtil.decodeBinary(body, BLong.DEFAULT)).getInt();

      // The check consumes the request flag, so a repeated check without a new request returns
      // false.
      boolean result = checkMaintenanceMode(device);
      setMMTimeout(device, result, timeout);

      res.body = ObixUtil.encodeBinary(result);
    }
    catch (Exception e)
    {
      if (alive && log.isTraceOn())
        log.trace("Exception processing maintenance mode check", e);
      res.code   = 400;
      res.reason = e.toString();
    }
  }

  /**
   * Check Service Pin received request.
   */
  private final void checkSP(ChopanWebReq req, WebRes res, BSedonaBaseDevice device)
  {
    try
    {
      res.code = 200;
      res.reason = "OK";

      // The reply is always 200 OK; a failure afterwards is only traced, with no error code.
      if (device == null)
      {
        log.message("Service pin rcvd for unknown device!");
        res.body = ObixUtil.encodeBinary(BBoolean.FALSE);
      }
      else
      {
        log.message("Service pin rcvd for " + device.getDisplayName(null));
        res.body = ObixUtil.encodeBinary(BBoolean.TRUE);
        // The network is notified with the address of the device whose pin was pressed.
        getNetwork().fireServicePinReceived(device.getAddress());

      }
    }
    catch (Exception e)
    {
      if (alive && log.isTraceOn())
        log.trace("Exception processing service pin request", e);
    }
  }

  /**
   * Hashtable to cache maintenance mode timeout tickets per device.
   */
  Hashtable mmTickets;

  /**
   * Set device maintenance mode as requested.
   */
  private final void setMMTimeout(BSedonaBaseDevice device,
                                  boolean result, int timeout)
  {
    try
    {
      // Properties and actions are looked up by name, and any that are missing are skipped.
      Property timeoutProp = device.getProperty("maintenanceModeTimeout");
      Action clearAction = device.getAction("clearMaintenanceMode");

      // Set the time out property on the device
      if (timeoutProp != null)
        device.set(timeoutProp, BRelTime.makeSeconds(timeout));

      // if entering maint mode, set time out
      if (result && clearAction != null)
      {
        Clock.Ticket t = (Clock.Ticket)mmTickets.get(device);
        // Cancelling the earlier ticket makes repeated checks restart the timer instead of
        // stacking; with 60, the clear action runs 60 seconds after the latest check.
        if (t != null) t.cancel();
        t = Clock.schedule(device, BRelTime.makeSeconds(timeout),
                           clearAction, null);
        mmTickets.put(device, t);
      }
    }
    catch (Exception e)
    {
      if (alive && log.isTraceOn())
        log.trace("Exception setting maintenance mode timeout", e);
    }
  }

  /**
   * Check and clear request for maintenance mode and return
   * whether it was active
   */
  private final boolean checkMaintenanceMode(BSedonaBaseDevice device)
  {
    try
    {
      boolean result = false;
      // If the requested flag exists but the active flag does not, the request is reported but
      // never cleared.
      Property reqProp = device.getProperty("maintenanceModeRequested");
      Property activeProp = device.getProperty("maintenanceModeActive");

      // if requested then mm is active
      if (reqProp != null)
      {
        result = device.getBoolean(reqProp);
        // set active flag
        if (activeProp != null)
        {
          device.setBoolean(activeProp, result);
          // clear requested flag after processing
          device.setBoolean(reqProp, false);
        }
      }
      return result;
    }
    catch (Exception e)
    {
    }
    // Any failure reads as not in maintenance mode.
    return false;
  }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BChopanServer() { init(); }
  /**
   * The argument is not used; this constructor only creates an instance that starts disabled.
   */
  public BChopanServer(boolean dummy)
  {
    init();
    setEnabled(false);
  }
  private final void init()
  {
    // Name of the transaction header that service echoes.
    XID = "Transaction-Id";
    alive = false;
    oldStatus = BStatus.ok.getBits();
    fault = null;
    ds = null;
    mmTickets = new Hashtable();
  }

  String XID;
  /**
   * Volatile because the loop thread reads it without the lock while other threads replace it.
   */
  volatile Thread serverThread;

  boolean alive;
  /**
   * Holds the bits last written by updateStatus and starts as the ok bits.
   */
  int oldStatus;
  String fault;
  Log log;
  DatagramSocket ds;

}
