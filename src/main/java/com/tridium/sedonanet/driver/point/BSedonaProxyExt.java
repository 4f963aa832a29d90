/*
 * Bridges a control point to one property of a Sedona device component, reading and writing it
 * over Sox (event-watched or polled) or over CHoPAN HTTP requests carrying binary oBIX. The tuning
 * policy picks the path: subscription routes the proxy to the device watch, the network poll
 * scheduler or the device poll scheduler, and each poll or write then branches to the Sox or the
 * CHoPAN routine. Sox reads and writes address a cached component id and property id parsed from
 * the address string, while CHoPAN uses the address as the request URI. Every path records the
 * protocol's value type in typeId, checks it against the point's status type, and maps the value
 * into the matching status (boolean, numeric, enum or string). Writes and subscription changes are
 * posted as Async jobs on the network's queues, so they run after earlier queued work.
 */
package com.tridium.sedonanet.driver.point;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;
import com.tridium.sedonanet.driver.comm.NoSessionException;
import com.tridium.sedonanet.driver.comm.SoxMsg;
import com.tridium.sedonanet.driver.comm.TimeOutException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.point.BReadWriteMode;
import javax.baja.driver.util.BIPollable;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.log.Log;
import javax.baja.spy.SpyWriter;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBlob;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.ByteArrayUtil;
import javax.baja.util.Lexicon;

import obix.Bool;
import obix.Int;
import obix.Obj;
import obix.Real;
import obix.Str;
import obix.io.BinObixDecoder;
import obix.io.BinObixEncoder;

import sedona.Buf;
import sedona.Slot;
import sedona.Value;
import sedona.sox.SoxComponent;
import sedona.util.TextUtil;
import sedona.web.WebReq;
import sedona.web.WebRes;

/**
 * BSedonaProxyExt is the proxy extension for points of a Sedona device,
 * read and written either over Sox or over CHoPAN.
 */
public class BSedonaProxyExt
  extends BProxyExt
  implements BIPollable {
////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////

  private static final Lexicon lex = Lexicon.make("sedonanet");
  /**
   * Lexicon labels shown as the true and false text of the config and asStr properties.
   */
  private static final String  CONFIG = lex.getText("config");
  private static final String  RUNTIME = lex.getText("runtime");
  private static final String  AS_STR = lex.getText("asStr");
  private static final String  AS_BUF = lex.getText("asBuf");

  // CHoPAN type ids (oBIX bin code << 4)
  static final int CHOPAN_BOOL = 128;
  /**
   * Worked values: 128 is bin code 8 shifted left 4 bits, and 192, 256 and 320 are codes 12, 16
   * and 20; readValue derives the same ids from a decoded object's bin code.
   */
  static final int CHOPAN_INT  = 192;
  static final int CHOPAN_REAL = 256;
  static final int CHOPAN_STR  = 320;

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  public static final Property address = newProperty(0, "", null);
  /**
   * Set from the Sedona slot's config flag each time a Sox update arrives, and captured once into
   * cfg by getCfg.
   */
  public static final Property config = newProperty(Flags.READONLY, false, BFacets.make(
                                                                  BFacets.make("trueText", CONFIG),
                                                                  BFacets.make("falseText", RUNTIME)));
  /**
   * Protocol value type of the target property; -1 means not yet learned, and both write paths
   * refuse to send until a read has set it.
   */
  public static final Property typeId = newProperty(Flags.READONLY, -1, null);
  /**
   * Chooses how Sedona buffers are shown (decoded text versus hex bytes) and, on Sox writes of
   * string points, makes the value go out as a Sedona Str.
   */
  public static final Property asStr = newProperty(Flags.READONLY, true, BFacets.make(
                                                                  BFacets.make("trueText", AS_STR),
                                                                  BFacets.make("falseText", AS_BUF)));

  /**
   * For Sox the address is parsed by SedPntUtil into the component and property ids cached in
   * compId and propId; for CHoPAN it is sent unchanged as the request URI.
   */
  public String getAddress() {
    return getString(address);
  }

  public void setAddress(String v) {
    setString(address, v, null);
  }

  public boolean getConfig() {
    return getBoolean(config);
  }

  public void setConfig(boolean v) {
    setBoolean(config, v, null);
  }

  public int getTypeId() {
    return getInt(typeId);
  }

  public void setTypeId(int v) {
    setInt(typeId, v, null);
  }

  public boolean getAsStr() {
    return getBoolean(asStr);
  }

  public void setAsStr(boolean v) {
    setBoolean(asStr, v, null);
  }

  // These methods are added to make sure that this proxy
  // extension does in fact bind to a sedona device. If it does not,
  // then the equivalant cast will fail because the BSedona devices
  // is not actually the device container. A class cast exception
  // will be thrown.
  public final BSedonaBaseNetwork getSedonaNetwork() {
    // Throws ClassCastException when the proxy sits under a network of another driver, as
    // described above; the other three accessors behave the same way for device, device extension
    // and tuning policy.
    return (BSedonaBaseNetwork)getNetwork(); 
  }
  
  public final BSedonaBaseDevice getSedonaDevice() {
    return (BSedonaBaseDevice)getDevice(); 
  }
  
  public final BSedonaPointDeviceExt getSedonaPointDeviceExt() {
    return (BSedonaPointDeviceExt)getDeviceExt(); 
  }
  
  public final BSedonaTuningPolicy getSedonaTuningPolicy() {
    return (BSedonaTuningPolicy)getTuningPolicy(); 
  }
////////////////////////////////////////////////////////////////
// Class
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  /**
   * Registers the class with the Baja type system so getType and type checks such as is() work.
   */
  public static final Type TYPE = Sys.loadType(BSedonaProxyExt.class);

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BSedonaProxyExt() 
  { 
    // Gives the caches their "not parsed" and default-size values before any property callbacks
    // run.
    initFields();
  }

////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  /**
   * Return "parentName:address".
   */
  public String toString(Context cx) 
  {      
    // With no parent the name part becomes "---", giving for example "---:5.2".
    BComplex parent = getParent();

    StringBuffer str = new StringBuffer();
    if (parent != null)
      str.append(parent.getName());
    else
      str.append("---");
    str.append(':').append(getAddress());    

    return str.toString();
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  /**
   * Get the pollFrequency of the tuning policy.
   */
  public final BPollFrequency getPollFrequency()
  {
    // Poll rate used by whichever poll scheduler this proxy is subscribed to.
    return ((BSedonaTuningPolicy)getTuningPolicy()).getPollFrequency();
  }

  /**
   * Subclasses must invoke super before themselves.
   */
  public void started()
    throws Exception
  {
    // Base start-up runs first so the parent point and properties are available to the steps
    // below.
    super.started();

    // Forces address parsing and config caching now, so later polls and the spy page see real ids
    // instead of -1.
    getComponentId();               // side effect on start
    getPropId();                    // side effect on start
    getCfg();                       // side effect on start

    // A fatally faulted proxy keeps its cached ids but skips type cleanup and size computation.
    if (isFatalFault()) return;

    // clean up typeId based on the point
    checkTypeId();

    // compute size of requests I send
    requestSize = (getAddress().length() + 2);
    // Request size is the address length plus 2, so address "12.3" gives 6; boolean points expect
    // a 3-byte response, others keep the default of 7 set in initFields.
    if (getParentPoint().getType().is(BBooleanPoint.TYPE))
      responseSize = 3;
  }

  public void changed(Property prop, Context cx)
  {
    // Base handling runs first; the rest only reacts while running, so edits made during load do
    // not trigger resubscription.
    super.changed(prop, cx);

    if (!isRunning()) return;

    // An address change must drop the parsed ids and learned type, so it resubscribes with
    // resetAddress true; config or policy changes keep them.
    if (prop.equals(address))
    {
      requestSize = (getAddress().length() + 2);
      checkResubscribe(cx, true);
    } 
    else if (prop.equals(config) || prop.equals(tuningPolicyName))               
      checkResubscribe(cx, false);
  }

  /**
   * Called when a tuning policy is edited; only this proxy's own policy (or a null meaning "mine")
   * causes a resubscribe.
   */
  public void tuningChanged(BSedonaTuningPolicy old, Context cx)
  {
    if (!isRunning()) return;

        // if null, refers to this proxy's policy.  Otherwise,
        // refers to an edited policy that may affect this proxy.

    if (old == null || old == getTuningPolicy())
      checkResubscribe(cx, false);
  }
  

////////////////////////////////////////////////////////////////
// BIPollable
////////////////////////////////////////////////////////////////

  public Type getDeviceExtType() { return BSedonaPointDeviceExt.TYPE; }  
  /**
   * Writable points report readWrite so the driver framework routes writes here; others are
   * read-only.
   */
  public BReadWriteMode getMode() 
  { 
    return getParentPoint().isWritablePoint() ? 
                            BReadWriteMode.readWrite : BReadWriteMode.readonly;
  }

////////////////////////////////////////////////////////////////
// Subscription
////////////////////////////////////////////////////////////////

  /**
   * Read the point.  If the point is Sox Event then watch it
   * asynchronously, if soxPolled then add it to the network poll
   * scheduler, and if chopan then add it to the device poll scheduler.
   * 
   * @see javax.baja.driver.point.BProxyExt#readSubscribed(Context)
   */
  public void readSubscribed(Context cx) throws Exception
  {
    // Subscription requests arriving before start-up or after stop are ignored.
    if (!isRunning()) return;

        // if this is a SoxEvent point, then the communications 
        // class handles everything.
    BSedonaTuningPolicy tuningPolicy = (BSedonaTuningPolicy)getTuningPolicy();
    // Exactly one branch applies per policy; if none of the three matches, the proxy is not
    // subscribed anywhere.
    if (tuningPolicy.isSoxEvent())
    {
      if (isFatalFault()) return;
      // The watch is set up on the network's async queue, not on the caller's thread, and fatally
      // faulted proxies are not watched at all.
      getSedonaNetwork().postAsync(new Async(cx) { public final void run() { proxy.doReadSubscribed(net, dev, cx); }});
    }
    else if (tuningPolicy.isSoxPolled())
    {
      // Polled proxies join a scheduler that later calls doPoll; polled records which mechanism
      // was used, for spy output.
      getSedonaNetwork().getPollScheduler().subscribe(this);
      polled = true;
    }
    else if (tuningPolicy.isChopan())
    {
      getSedonaDevice().pollSubscribe(this);
      polled = true;
    }
  }

  /**
   * doReadUnsubscribed removes the proxy from all three mechanisms, whichever one it was actually
   * in.
   */
  public void readUnsubscribed(Context cx) throws Exception
  {
        // use an async to make sure unsubscribe happens after subscribe
        getSedonaNetwork().postAsync(new Async(cx) { public final void run() { proxy.doReadUnsubscribed(net, dev, cx); }});
  }

////////////////////////////////////////////////////////////////
// Read/Write
////////////////////////////////////////////////////////////////
  
  /**
   * Post the proxy extension/point to the asynch write queue.
   * @see javax.baja.driver.point.BProxyExt#write(Context)
   */
  public boolean write(final Context cx) throws Exception
  {
    // Returning true only means the write was queued; the outcome is reported later by doWrite
    // through writeOk or writeFail.
    try
      {
        getSedonaNetwork().postWrite(new Async(cx) { public final void run() { proxy.doWrite(cx); }});
        return true;
      }
    catch(Throwable t)
      {
        // Posting can fail, for example when getSedonaNetwork's cast fails; the point is marked
        // failed and false tells the framework nothing was queued.
        writeFail(t.toString());
        return false;
      }
  }

  /**
   * Invoked from the Poll scheduler. Only read the point if it and
   * its device are enabled and the device is not down.
   */
  public void doPoll()
  {
    // Checks are ordered cheapest first; a down or disabled device, or a disabled proxy, leaves
    // the last read status unchanged.
    BSedonaBaseDevice dev = getSedonaDevice();
    if (dev.isDown())  return;
    if (!dev.getEnabled()) return;
    if (!getEnabled()) {return;}        

    BSedonaTuningPolicy tuningPolicy = (BSedonaTuningPolicy)getTuningPolicy();
    // Event-mode proxies still poll over Sox when asked, because doWrite can call doPoll to learn
    // the type id.
    if (tuningPolicy.isSoxEvent() || tuningPolicy.isSoxPolled()) 
    {
      doPollSox(dev);
    } 
    else if (tuningPolicy.isChopan()) 
      doPollChopan(dev);
  }

  public void doWrite(Context cx) 
  {
    // With no known type the write cannot be encoded, so a synchronous poll is tried first to set
    // typeId; if it still fails, the Sox or CHoPAN write reports "typeId not yet read".
    if (getTypeId() < 0)
      try { doPoll(); } 
      catch(Exception e) { writeFail("typeId not yet read"); }

    BSedonaTuningPolicy tuningPolicy = (BSedonaTuningPolicy)getTuningPolicy();
    if (tuningPolicy.isSoxEvent() || tuningPolicy.isSoxPolled()) 
      doWriteSox(cx);
    else if (tuningPolicy.isChopan()) 
      doWriteChopan(cx);
  }

////////////////////////////////////////////////////////////////
// Infra
////////////////////////////////////////////////////////////////

  void doReadSubscribed(BSedonaBaseNetwork net, BSedonaBaseDevice dev,
    Context cx) 
  {
    // Registers this proxy with the device's Sox watch, after which values arrive through
    // update().
    try { dev.watchPoint(this, cx); } 
    catch (Exception e) 
    {
      // Some exceptions carry no message, so the exception text is used instead to keep the fault
      // reason non-empty.
      if (e.getMessage() != null)
        readFail(e.getMessage());
      else
        readFail(e.toString());
    }
  }

  public void doReadUnsubscribed(BSedonaBaseNetwork net, BSedonaBaseDevice dev,
    Context cx) 
  {
    // Removal from the network scheduler, device poller and Sox watch together means a proxy
    // changing modes never stays in its old one.
    net.getPollScheduler().unsubscribe(this);
    dev.pollUnsubscribe(this);
    dev.unwatchPoint(this, cx);
  }

////////////////////////////////////////////////////////////////
// subclass lifecycle callbacks
////////////////////////////////////////////////////////////////

  protected BStatusValue getWriteVal() 
  {
    // Returns null, meaning "nothing to send", when the write status is null and either no
    // priority level is active (17 is the fallback) or the point is not boolean; a null boolean
    // at, say, level 8 is still sent so the device gets a Sedona null.
    BStatusValue val = getWriteValue();
    // 17 is the fallback (default) priority level
    if (val.getStatus().isNull() && 
        (getActiveLevel() == 17 || !(val instanceof BStatusBoolean)))
      return null;
    return val;
  }

  /**
   * Hook called with each new value before it is posted; it does nothing here, and the write id
   * and address accessors let subclasses write to a different target than they read.
   */
  protected void setReadStatus(BStatusValue newStatus) {}
  protected int getWriteCompId() { return getComponentId(); }  
  protected int getWritePropId() { return getPropId(); }
  protected String getWriteAddress() { return getAddress(); }

////////////////////////////////////////////////////////////////
// Sox Communications
////////////////////////////////////////////////////////////////

  private final void doPollSox(BSedonaBaseDevice dev)
  {
    // get cached values parsed from my address
    int compId = getComponentId();
    // Both ids come from the parsed address; -1 from a failed parse stops the poll before anything
    // is sent.
    int propId = getPropId();
    if (compId < 0 || propId < 0)
      { readFail("Invalid address"); return; }

    // Request layout: two-byte component id then one-byte property id, matching the read order of
    // the reply below.
    try
    {
      // send the sox read property request ('r')
      SoxMsg req = SoxMsg.make(114);
      req.u2(compId);
      req.u1(propId);
      SoxMsg res = getSedonaNetwork().comm().sendRequest(dev, req);
      // A null reply is treated like a timeout so the catch below pings the device.
      if (res == null) throw new TimeOutException("no response");

      // mark the device ping ok
      dev.pingOk();

      // read proxy type and check it
      res.u1();
      // The first two reply bytes are skipped; mismatched ids are only logged, and the value is
      // still used.
      res.u1();
      if (res.u2() != compId) logSox().message("Response has invalid compId");
      if (res.u1() != propId) logSox().message("Response has invalid propId");
      int type = res.read();          
      // The Sedona type must fit the point's status type, for example a float property on a
      // boolean point is rejected here before any value is posted.
      if (!isSoxTypeOk(type))
        { readFail("Wrong proxy type for Sedona " + sedona.Type.predefinedName(type)); return; }

      // cache it as the new type id
      setTypeId(type);

      // read the value
      BStatusValue newStatus;
      // Decodes the value bytes according to the type id just stored.
      BSimple value = res.readValue(getTypeId());
      boolean isEnum = getParentPoint().getType().is(BEnumPoint.TYPE);
      // A null value becomes ordinal 2 of SEDONA_BOOL_RANGE for enum points, or a boolean status
      // flagged null for other points.
      if (value == null)
      {
        if (isEnum)
          newStatus = new BStatusEnum(BDynamicEnum.make(2, SEDONA_BOOL_RANGE));
        else
        {
          newStatus = new BStatusBoolean();
          newStatus.setStatusNull(true);
        }
      }
      else if (value instanceof BBoolean)
      {
        if(isEnum)
        {
          // Sedona booleans map to ordinals 0 and 1 of SEDONA_BOOL_RANGE on enum points.
          int n = ((BBoolean)value).getBoolean() ? 1 : 0;
          newStatus = new BStatusEnum(BDynamicEnum.make(n, SEDONA_BOOL_RANGE));
        }
        else
          newStatus = new BStatusBoolean(((BBoolean)value).getBoolean());
      }
      else if (value instanceof BNumber)
      {
        if(isEnum)
        {
          // Numbers on enum points keep the range the point already shows, so only the ordinal
          // comes from the device.
          BEnumRange range = ((BStatusEnum)getParentPoint().getOutStatusValue()).getValue().getRange();
          newStatus = new BStatusEnum(BDynamicEnum.make(((BNumber)value).getInt(), range));
        }
        else
          newStatus = new BStatusNumeric(((BNumber)value).getDouble());
      }
      else if (value instanceof BBlob)
      {
        // asStr chooses between decoding the bytes as text (with hex fallback) and always showing
        // them as hex.
        if (getAsStr())
          newStatus = new BStatusString(toStr(new Buf(((BBlob)value).copyBytes())));
        else
          newStatus = new BStatusString(toStr(((BBlob)value).copyBytes()));
      }
      else
        newStatus = new BStatusString(value.toString());

      setReadStatus(newStatus);

      // make sure the point type matches the newStatus
      if (!newStatus.getType().is(getReadValue().getType()))
        readFail("Wrong point type:" + newStatus);
      else
        // set the proxy value
        readOk(newStatus);
    }
    catch(TimeOutException e)
    {
      // Timeouts and lost sessions also ping the device so its up or down state is re-evaluated;
      // other errors only fail this proxy.
      if (logSox().isTraceOn())      
        logSox().trace("Timeout polling " + this + " in " + getSedonaDevice());
      
      // set fail on proxy
      readFail(e.getMessage());

      // do a ping
      dev.doPing();
    }
    catch(NoSessionException e)
    {
      if (logSox().isTraceOn())      
        logSox().trace("NoSessionException polling " + this + " in " + getSedonaDevice() + " via Sox:" + e);

      // set fail on proxy
      readFail(e.getMessage());

      // do a ping to clear up communications
      dev.doPing();
    }
    catch(Throwable e)
    {
      if (logSox().isTraceOn())      
        logSox().trace("Exception polling " + this + " in " + getSedonaDevice() + " via Sox:", e);
        
      // set fail on proxy
      readFail(e.toString());
    }
  }

  private final void doWriteSox(Context cx)
  {
    // rules for sox prop write dependent on type:
    //  - bool proxy => bool (null when status is null)
    //  - numeric proxy => double
    //  - enum proxy => bool for a Sedona bool, else int
    //  - status string => String
    int typeId = getTypeId();
    // A local copy is used because string writes may override it below without changing the stored
    // typeId.
    if (typeId < 0)
    {
      writeFail("typeId not yet read");
      return;
    }

    try
    {
      // make sure we have work to do
      BStatusValue newVal = getWriteVal();
      // Nothing to write resets the pending write state instead of sending.
      if (newVal == null)
        { writeReset(); return; }

      // make sure communication channel open; if it
      // isn't then open it and setup pending write
      BSimple value = null;
      // Without an open Sox session the write is not sent now: the proxy is registered as a
      // pending write on the device and a session is opened, then this call returns.
      if (getSedonaNetwork().comm().peekCommSession(getSedonaDevice()) == null)
      {
        getSedonaDevice().addPendingWrite(this);
        getSedonaNetwork().comm().getCommSession(getSedonaDevice());
        return;
      }

      if (newVal instanceof BStatusBoolean)
      {
        // A null boolean status is sent as a Sedona null value.
        if (newVal.getStatus().isNull())
          value = null;  // null
        else
          value = BBoolean.make(((BStatusBoolean)newVal).getValue());
      } 
      else if (newVal instanceof BStatusNumeric)
      {
        // All numeric points are sent as doubles; writeValue below is given the learned type id to
        // encode with.
        value = BDouble.make(((BStatusNumeric)newVal).getValue());
      } 
      else if (newVal instanceof BStatusEnum)
      {
        int ord = ((BStatusEnum)newVal).getValue().getOrdinal();
        // For a Sedona bool (type 1) the enum ordinals 0, 1 and 2 mean false, true and null; any
        // other ordinal leaves value null.
        if(typeId == 1)   // Sedona bool
        {
          switch(ord)
          {
            case 0: value = BBoolean.FALSE; break;
            case 1: value = BBoolean.TRUE;  break;
            case 2: value = null;           break;
          }
        } else
          value = BInteger.make(((BStatusEnum)newVal).getValue().getOrdinal());
      }
      else 
      {
        // Other status values are sent as their display text; with asStr the type becomes 101,
        // Sedona Str, for this request only.
        if (getAsStr())
          typeId = 101;   // Sedona Str
        value = BString.make(newVal.valueToString(cx));
      }

      // prepare write property request ('w')
      SoxMsg req = SoxMsg.make(119);
      // The write request uses the same id layout as the read request, through the overridable
      // write accessors.
      req.u2(getWriteCompId());
      req.u1(getWritePropId());
      req.writeValue(value, typeId);
      SoxMsg res = getSedonaNetwork().comm().sendRequest(getSedonaDevice(), req);
      if (res == null) throw new TimeOutException("no response");
      getSedonaDevice().pingOk();

      // if an error
      if (res.isFailed())
      {
        // On a failed reply the error text follows a two-byte header, hence the seek before
        // reading it.
        res.seek(2);
        String msg = res.str();
        writeFail("Sox Error:" + msg);
      }
      else
      {
        // cache the writeVal as the new read value
        setReadStatus(newVal);

        // ok post!
        writeOk(newVal);
        readOk(newVal);
      }
    }
    catch(TimeOutException e)
    {
      // Unlike reads, write timeouts do not ping the device.
      writeFail("Sox timeout");
    }
    catch(Exception e)
    {
      if (logSox().isTraceOn())      
        logSox().trace("Exception writing " + this + " via Sox:", e);
      writeFail(e.toString());
    }
  }

////////////////////////////////////////////////////////////////
// Chopan Communications
////////////////////////////////////////////////////////////////

  private final void doPollChopan(BSedonaBaseDevice dev)
  {
    try
    {
          // create CHoPAN request
          WebReq req = new WebReq();
          // Request headers: a fresh transaction id from the device, binary oBIX as the accepted
          // format, and a 20-second cache limit.
          req.uri = getAddress();
          req.set("Transaction-Id", ""+getSedonaDevice().xid());
          req.set("Accept", "application/octet-stream");
          req.set("Cache-Control", "max-age=20");
          
      // Trace logging dumps the full request and response text to standard output.
      if (logCho().isTraceOn())
      {
        logCho().trace("polling " + this + ':');
        req.writeText(System.out);
      }

          // send request over our CHoPAN socket
          WebRes res = getSedonaNetwork().chopanComm().send(dev.getAddress(), req);
          
          // trigger ok on device ping activity monitor
          dev.pingOk();

      if (logCho().isTraceOn())
      {
        logCho().trace("response:");
        res.writeText(System.out);
      }

      // Only status 200 carries a value; responseSize then records the real body length, replacing
      // the start-up estimate.
      if (res.code == 200)
      {
        // process the response
        responseSize = res.body.length;
        BinObixDecoder d = null;
        try {
          d = new BinObixDecoder(new ByteArrayInputStream(res.body));
          readValue(d);
        }
        finally {
          d.close();
        }
      }
      else
      {
            // A 504 makes the device ping immediately; any non-200 code fails the read with
            // "Error:" and the code, for example "Error:404".
            if (res.code == 504)
              dev.ping();

        // on readFail(), code is valued as "Error:" + res.code
        readFail("Error:"+res.code);

        if (logCho().isTraceOn()) 
        {
          String s = res.reason;
          // The trace line appends the body as hex when present, to show what the device returned.
          if (res.body != null) s += "; body=" + ByteArrayUtil.toHexString(res.body);
          logCho().trace("CHoPAN poll failed on " + this + ": Error " + res.code + ' ' + s);
        }
      }
    }
    catch(Throwable e)
    {
      if (logCho().isTraceOn())
        logCho().trace("Exception polling " + this + " via CHoPAN:", e);
      readFail(e.toString());
    }
  }

  private final void doWriteChopan(Context cx)
  {
    // Same guard as the Sox write: without a learned CHoPAN type id the body cannot be encoded.
    int typeId = getTypeId();
    if (typeId < 0)
    {
      writeFail("typeId not yet read");
      return;
    }

    try
    {
          // make sure we have work to do
          BStatusValue newVal = getWriteVal();
          if (newVal == null)
            { writeReset(); return; }

          WebReq req = new WebReq();
          // Writes are PUT requests to the write address with a new transaction id.
          req.method = "PUT";
          req.set("Transaction-Id", ""+getSedonaDevice().xid());
      req.uri = getWriteAddress();
      // writeValue returns null for type ids outside the four CHoPAN ids, which becomes an
      // IllegalStateException caught below as a write failure.
      req.body = writeValue(newVal);
          if (req.body == null) 
            throw new IllegalStateException("Unknown typeId:"+getTypeId());

      if (logCho().isTraceOn())
      {
        logCho().trace("writing " + this + ':');
        req.writeText(System.out);
      }

          WebRes res = getSedonaNetwork().chopanComm().send(getSedonaDevice().getAddress(), req);

          // trigger ok on device activity monitor
          getSedonaDevice().pingOk();

      if (logCho().isTraceOn())
      {
        logCho().trace("response:");
        res.writeText(System.out);
      }

          // A 200 reply posts the written value as both write result and read value; other codes
          // follow the same 504 ping and "Error:" handling as polls.
          if (res.code == 200)
          {
            setReadStatus(newVal);
            // trigger ok
            writeOk(newVal);
            getSedonaDevice().pingOk();

            // update the cached read value
            readOk(newVal);
          }
          else
      {
            if (res.code == 504)
              getSedonaDevice().ping();

        // on writeFail(), code is "Error:" + res.code
        writeFail("Error:"+res.code);

        if (logCho().isTraceOn()) 
        {
          String s = res.reason;
          if (res.body != null) s += "; body=" + ByteArrayUtil.toHexString(res.body);
          logCho().trace("CHoPAN write failed on " + this + ": Error " + res.code + ' ' + s);
        }
      }
    } 
    catch(Exception e)
    {
      if (logCho().isTraceOn())
        logCho().trace("Exception writing " + this + " via CHoPAN:", e);
      writeFail(e.toString());
    }
  }

  protected int getActiveLevel() 
  {
    // The active priority level comes from the write status's "activeLevel" facet, defaulting to
    // 17 when absent.
    return getWriteValue().getStatus().geti("activeLevel", 17);
  }

  /**
   * Request and response sizes are estimates in bytes, shown on the spy page and available through
   * these getters.
   */
  public int getRequestSize() { return requestSize; }

  public int getResponseSize() { return responseSize; }

  // Decode a CHoPAN response and post it as the read value.
  public void readValue(BinObixDecoder decoder)
  {
    // Called on the CHoPAN poll path with a decoder over the response body; any decode or cast
    // error fails the read.
    try
    {
      // read response
          Obj val = decoder.decodeDocument(false);
      // A copy of the current read value supplies both the expected status type and, for enum
      // points, the range to keep.
      BStatusValue old = (BStatusValue)getReadValue().newCopy();

      // map to BOX
      BStatusValue newStatus;   
      boolean isEnum = getParentPoint().getType().is(BEnumPoint.TYPE);
      // Type ids are the bin code shifted left 4, for example bin code 16 (real) gives 256,
      // CHOPAN_REAL.
      int type = (val.getBinCode() << 4);
      if (!isChopanTypeOk(type))
        { readFail("Wrong proxy type for CHoPAN " + val.getElement()); return; }
      setTypeId(type);
      switch(type)
      {
        case CHOPAN_BOOL:
          // A null oBIX bool on an enum point becomes ordinal 2 of SEDONA_BOOL_RANGE; on a boolean
          // point the status is flagged null.
          if(isEnum)
          {
            int n = ((Bool)val).get() ? 1 : 0;
            if (val.isNull()) n = 2;
            newStatus = new BStatusEnum(BDynamicEnum.make(n, SEDONA_BOOL_RANGE));
          }
          else
          {
            newStatus = new BStatusBoolean(((Bool)val).get());
            if (val.isNull())
              newStatus.setStatusNull(true);
          }
          break;
        
        case CHOPAN_INT:
          if(isEnum)
          {
            BEnumRange range = ((BStatusEnum)old).getValue().getRange();
            // The long integer is cast to int for the enum ordinal, keeping the point's existing
            // range.
            newStatus = new BStatusEnum(BDynamicEnum.make((int)((Int)val).get(), range));
          }
          else
            newStatus = new BStatusNumeric(((Int)val).get());
          break;
          
        case CHOPAN_REAL:
          newStatus = new BStatusNumeric(((Real)val).get());
          break;
          
        case CHOPAN_STR:
          newStatus = new BStatusString(((Str)val).get());
          break;
          
        // Type ids above 128 other than the four known ones pass isChopanTypeOk, so they arrive
        // here and are shown as display strings.
        default:
          logCho().message("CHoPAN readValue() on " + this + 
            ": unknown binCode=" + val.getBinCode());
          newStatus = new BStatusString(val.toDisplayString());
      }      
        
      // The new status is posted only if its type matches the point's current read type, and a
      // successful read also marks the device reachable.
      if (newStatus.getType().is(old.getType()))      
      {                    
        // set it
        setReadStatus(newStatus);
        readOk(newStatus);
        getSedonaDevice().pingOk();
      }
      else
        readFail("Wrong point type:" + newStatus);
    }
    catch(Exception e)
    {
      readFail(e.toString());
    }
  }

  // Encode the write value as binary oBIX; null for an unknown type id.
      private final byte[] writeValue(BStatusValue newVal)
        throws Exception
      {
        // The learned type id, not the point's type alone, decides the oBIX object sent, and the
        // enum or numeric casts assume the point matches that type.
        Obj obj = null;
        boolean isEnum = getParentPoint().getType().is(BEnumPoint.TYPE);
        switch(getTypeId())
        {
          case CHOPAN_BOOL:
            if (isEnum)
            {
              // Enum ordinals 0 and 1 map to false and true; any other ordinal, including 2, is
              // sent as a null Bool.
              switch(((BStatusEnum)newVal).getValue().getOrdinal())
              {
                case 0:  obj = new Bool(false); break;
                case 1:  obj = new Bool(true); break;
                default: obj = new Bool(true); obj.setNull(true);
              }
            }
            else
              obj = new Bool(((BStatusBoolean)newVal).getBoolean());
            break;
            
          case CHOPAN_INT:
            if(isEnum)
              obj = new Int(((BStatusEnum)newVal).getValue().getOrdinal());
            else
              obj = new Int((long)((BStatusNumeric)newVal).getValue());
            break;
            
          case CHOPAN_REAL:
            obj = new Real(((BStatusNumeric)newVal).getValue());
            break;
            
          case CHOPAN_STR:
            obj = new Str(((BStatusString)newVal).getValue());
            break;
            
          default:
            return null;
        }
        // A null write status marks whatever object was built as null, so the device receives a
        // typed null.
        if (newVal.getStatus().isNull())
          obj.setNull(true);

        return BinObixEncoder.toBytes(obj);
      }

  /**
   * Entry point for the Sox event path: given the watched component, it extracts this proxy's
   * property and posts it.
   */
  public final void update(SoxComponent com) 
  {
    // make sure proxies are still enabled
    try {
      // Disabled proxies keep their last value and ignore updates.
      if (!getEnabled())      
        return;

      // get Sedona property value
      int slotId = getPropId();
      Slot slot = com.type.slot(slotId);
      Value value = com.get(slot);

      BSimple bajaValue = null;
      // The config property mirrors the slot's flag on every update, so it follows the device
      // schema.
      setConfig(slot.isConfig());

      int type = value.typeId();
      if (!isSoxTypeOk(type)) 
        { readFail("Datatype mismatch: Wrong proxy type for Sedona " + sedona.Type.predefinedName(type)); return; }
      setTypeId(type);
      // Maps Sedona ids to Baja values: 1 bool, 2 to 4 byte, short and int as integers, 5 long, 6
      // and 7 float and double as doubles, 8 buf as text, 101 Str; 0 (void) leaves the value null.
      switch (getTypeId()) 
      {
        case 0: break;   // void
        case 1: bajaValue = BBoolean.make(((sedona.Bool)value).val); break;
        case 2: bajaValue = BInteger.make(((sedona.Byte)value).val); break;
        case 3: bajaValue = BInteger.make(((sedona.Short)value).val); break;
        case 4: bajaValue = BInteger.make(((sedona.Int)value).val); break;
        case 5: bajaValue = BLong.make(((sedona.Long)value).val); break;
        case 6: bajaValue = BDouble.make(((sedona.Float)value).val); break;
        case 7: bajaValue = BDouble.make(((sedona.Double)value).val); break;
        case 8:
          Buf buf = (sedona.Buf)value;
          try {
            String str;
            // The slot's own asStr flag, not the proxy property, chooses between text decoding and
            // hex here.
            if (slot.isAsStr()) 
              str = toStr(buf);
            else
              str = toStr(buf.bytes);
            bajaValue = BString.make(str);           
          }
          catch(Exception e) {
            // A buffer that cannot be converted is still shown, as "err:" plus the buffer dump,
            // instead of failing the read.
            logSox().message("exception processing buf[" + buf.size + "] for " + this + ':' + e);
            bajaValue = BString.make("err:" + buf.dumpToString());
          }
          break;
        case 101: bajaValue = BString.make(((sedona.Str)value).toString()); break;            
        default:
        {
          // Types accepted by isSoxTypeOk but not handled above end here; the exception is caught
          // below and becomes a read fault.
          throw new IllegalStateException("Unknown value type "+getTypeId()+'\'' + (char)getTypeId()+'\'');
        }
      }

      // read - map to BOX
      BStatusValue old = getParentPoint().getOutStatusValue();
      // Enum handling is decided from the point's output status type, which is the same check the
      // read paths make on the point type.
      boolean isEnum = old.getType().is(BStatusEnum.TYPE);
      BStatusValue newStatus;      
      if (bajaValue instanceof BBoolean) 
      {
        if(isEnum)
        {
          // The null flag on the Sedona value wins over true or false, giving ordinal 2 for an
          // enum point.
          sedona.Bool b = (sedona.Bool)value;
          int n = 0;
          if (b.val) n = 1;
          if (value.isNull())
            n = 2;
          newStatus = new BStatusEnum(BDynamicEnum.make(n, SEDONA_BOOL_RANGE));
        }
        else
        {
          newStatus = new BStatusBoolean(((BBoolean)bajaValue).getBoolean());
          if (value.typeId() == 1)
            newStatus.setStatusNull(value.isNull());
        }
      } 
      else if (bajaValue instanceof BNumber) 
      {
        if(isEnum)
        {
          BEnumRange range = ((BStatusEnum)old).getValue().getRange();
          newStatus = new BStatusEnum(BDynamicEnum.make(((BNumber)bajaValue).getInt(), range));
        }
        else
          newStatus = new BStatusNumeric(((BNumber)bajaValue).getDouble());
      }
      else
        newStatus = new BStatusString(bajaValue.toString());

      // set it
      setReadStatus(newStatus);
      readOk(newStatus);
    }
    catch(Exception e) 
    {
      if (logSox().isTraceOn())
        logSox().trace("Exception processing Sox update:", e);
      readFail(e.toString());      
    }
  }

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

  // Check a Sedona type id (void..buf = 0..8, Str = 101) against the point's status type.
  private final boolean isSoxTypeOk(int type)
  {
    // Negative ids and ids above 101 are rejected; ids 9 to 100 are accepted without a status-type
    // check, as are void and buf.
    BStatusValue val = getParentPoint().getOutStatusValue();
    Type t = val.getType();
    if (type >= 0 && type <= 101)
    {
      switch(type)
      {
        case 0 : return true;
        case 1 :
          return (t == BStatusBoolean.TYPE || t == BStatusEnum.TYPE);
        case 2 : case 3 : case 4 : case 5 :
          return (t == BStatusNumeric.TYPE || t == BStatusEnum.TYPE);
        case 6 : case 7 : 
          return (t == BStatusNumeric.TYPE);
        case 8 : return true;
        case 101 : 
          return (t == BStatusString.TYPE);
        default : return true;
      }
    }
    return false;
  }
  
  private final boolean isChopanTypeOk(int type)
  {
    // Ids below 128 are rejected, the four CHoPAN ids must match the point's status type, and any
    // other id is accepted.
    BStatusValue val = getParentPoint().getOutStatusValue();
    Type t = val.getType();
    if (type < CHOPAN_BOOL)
      return false;
    else
    {
      switch(type)
      {
        case CHOPAN_BOOL:
          return (t == BStatusBoolean.TYPE || t == BStatusEnum.TYPE);
        case CHOPAN_INT:
          return (t == BStatusNumeric.TYPE || t == BStatusEnum.TYPE);
        case CHOPAN_REAL:
          return (t == BStatusNumeric.TYPE);
        case CHOPAN_STR:
          return (t == BStatusString.TYPE);
      }
    }
    return true;
  }
  
  
  private final void checkTypeId()
  {
    // Re-maps the stored type id with SedPntUtil.sox2Chopan when the policy is CHoPAN and
    // chopan2Sox otherwise, so the id follows the protocol now in use.
    int typeId = getTypeId();
    if (getSedonaTuningPolicy().isChopan())
      setTypeId(SedPntUtil.sox2Chopan(typeId));
    else
      setTypeId(SedPntUtil.chopan2Sox(typeId));
  }

  private final void checkResubscribe(Context cx, boolean resetAddress)
  {
    try  
    {
      // Runs even when no resubscribe is posted, so the type id stays consistent after a policy
      // change.
      checkTypeId();
      // Only enabled proxies that the framework still wants subscribed are moved; the others pick
      // up the change on their next subscription.
      if (getEnabled() && isSubscribedDesired())
        getSedonaNetwork().postAsync(
          new Async(cx, resetAddress) {
            public final void run() 
            { 
              // Failures inside the queued job go only to the trace log, and the point's status is
              // not changed.
              try { proxy.doProxyChanged(net, dev, cx, resetAddress); }
              catch(Exception e)
              {
                proxy.log().trace("Exception resubscribing " + this, e);
              }
            }
          });
    }
        catch(Exception e)
        {
            log().trace("Exception resubscribing " + this, e);
        }
  }

  private final void doProxyChanged(BSedonaBaseNetwork net, 
    BSedonaBaseDevice dev, Context cx, boolean resetAddress)
    throws Exception
  {
    // Unsubscribing first clears every old mechanism before the new policy is applied.
    doReadUnsubscribed(net, dev, cx);
    // After an address change the cached ids, config flag and type id are cleared, so the getters
    // reparse the new address and the next read relearns the type.
    if (resetAddress)
    {
      compId = -1;
      propId = -1;
      cfg = null;
      setTypeId(-1);
    }
       
    // subscribe based on my new tuning policy type
    if (getSedonaTuningPolicy().isSoxEvent())
      doReadSubscribed(net, dev, cx);
    else 
      readSubscribed(cx);
  }

  /**
   * Queued unit of work for the network's async and write queues, capturing the proxy, its network
   * and its device when it is created.
   */
  class Async implements Runnable
  {
    Async(Context cx) { this(cx, false); }
    Async(Context cx, boolean resetAddress)
    {      
      this.proxy = BSedonaProxyExt.this;
      this.cx = cx;
      this.resetAddress = resetAddress;
      this.net  = proxy.getSedonaNetwork();
      this.dev  = proxy.getSedonaDevice();
    }
    /**
     * The default run does nothing; each use supplies its own run.
     */
    public void run() { return; }
    
    final BSedonaProxyExt proxy;
    BSedonaBaseNetwork net;
    BSedonaBaseDevice dev;
    Context cx;
    boolean resetAddress;
  }


  static String toStr(Buf buf)
    throws IOException
  {
    // scan for a null
    byte[] bytes = buf.bytes;
    // Any zero byte in the used part of the buffer makes it a text candidate; without one the
    // bytes are shown as hex.
    int size = buf.size;
    boolean hasNull = false;
    for(int i=size-1; i>=0; --i)
      if (bytes[i] == 0) { hasNull = true; break; }

    // if no null, then binary
    if (!hasNull) return toStr(bytes);

    // if string is less than buffer; binary
    String s = buf.str();
    // A string shorter than size minus one characters, for example 2 characters from a 6-byte
    // buffer, means bytes remain after the text, so hex is returned instead.
    if (s.length() < buf.size-1) 
      return toStr(bytes);

    return s;
  }

  static String toStr(byte[] bytes) 
  {
    // Hex dump of the whole array with a space before each group of four bytes: bytes 0 to 3 form
    // the first group, so the result always starts with a space unless the array is empty.
    int n = bytes.length;
    StringWriter s = new StringWriter();
    PrintWriter out = new PrintWriter(s);
    for(int i=0; i<n; ++i)
    {
      if (i % 4 == 0) out.print(' ');
      out.print(TextUtil.byteToHexString(bytes[i] & 0xff));
    }
    out.flush();
    return s.toString();
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////
  
  public final int getComponentId() 
  { 
    // Lazily parsed from the address and cached; -1 means "not parsed", and doProxyChanged resets
    // it to -1 when the address changes.
    if (compId == -1) 
      compId = SedPntUtil.getComponentId(getAddress());       
    return compId; 
  }
  
  public final int getPropId() 
  { 
    if (propId == -1) 
      propId = SedPntUtil.getPropId(getAddress());       
    return propId; 
  }
          
  public final boolean getCfg()
  {
    // Captured once from the config property and kept until doProxyChanged clears it.
    if (cfg == null)
      cfg = new Boolean(getConfig());
    return cfg.booleanValue();
  }

  /**
   * Log lookups go through the network each time, so they use its general, Sox and CHoPAN logs.
   */
  private final Log log() { return getSedonaNetwork().getLog(); }
  private final Log logSox() { return getSedonaNetwork().getLogSox(); }
  private final Log logCho() { return getSedonaNetwork().getLogCho(); }

////////////////////////////////////////////////////////////////
// Spy
////////////////////////////////////////////////////////////////

  public void spy(SpyWriter out)
    throws Exception
  {    
    // Shows the cached fields; a failure adds an error row and is trace-logged, and the base spy
    // output still follows.
    try {    
      out.startProps("Sedona Proxy Ext");
      out.prop("compId", compId);
      out.prop("propId", propId);
      out.prop("cfg", cfg);      
      out.prop("polled", polled); 
      out.prop("requestSize", requestSize);
      out.prop("responseSize", responseSize);      
      out.endProps();
    } catch(Exception e) {
      out.prop("ERROR:", e.toString());
      log().trace("Exception generating spy for " + this, e);
    }
    super.spy(out);
  }

////////////////////////////////////////////////////////////////
// Sedona Bool
////////////////////////////////////////////////////////////////
  private static final String SEDONA_BOOL_FALSE = lex.getText("sedonaBool.false");
  private static final String SEDONA_BOOL_TRUE  = lex.getText("sedonaBool.true");
  private static final String SEDONA_BOOL_NULL  = lex.getText("sedonaBool.null");

  /**
   * Ordinals 0, 1 and 2 stand for Sedona false, true and null, and every Sedona or CHoPAN boolean
   * shown on an enum point uses this range.
   */
  public static final BEnumRange SEDONA_BOOL_RANGE = 
                                          BEnumRange.make(new String[]{SEDONA_BOOL_FALSE, SEDONA_BOOL_TRUE, SEDONA_BOOL_NULL});
////////////////////////////////////////////////////////////////
// Info
////////////////////////////////////////////////////////////////

  /**
   * Return summary info string.
   */
  public String info() 
  {
    // One-line summary of the cached ids, the type id, the address and the config flag, for
    // diagnostics.
    StringBuffer s = new StringBuffer();
    s.append(this).append(" [");
    s.append("compId=").append(compId).append(" propId=").append(propId);
    s.append(" typeId=").append(getTypeId()).append(" address=").append(getAddress());
    s.append(" config=").append(getConfig());
    s.append(']');
    return s.toString();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final void initFields()
  {
    // compId and propId start at -1 so the getters parse on first use, and responseSize starts at
    // 7, the numeric response size that started() lowers to 3 for boolean points.
    compId = -1;  
    propId = -1;   
    cfg = null;    
    requestSize = 0; 
    responseSize = 7;// Number Response Size
    polled = false;
  }

  /**
   * Caches derived from the address and config properties; requestSize and responseSize are byte
   * estimates, and polled is set once readSubscribed puts the proxy in a poll scheduler.
   */
  int compId;
  int propId;
  Boolean cfg;  
  int requestSize, responseSize;  
  boolean polled;
}
