// Stand-in for Niagara's javax.baja.driver.point.BProxyExt: a control point's link to a value in a
// device. It reads while subscribed (readSubscribed/readUnsubscribed follow the point's
// subscription, the ext's enabled state and the device's status), takes the driver's
// readOk/readFail and writeOk/writeFail, and hands the read value and its status to the point; it
// writes (write) each change of a writable point's write input.
package javax.baja.driver.point;

import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.spy.SpyWriter;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BProxyExt extends BAbstractProxyExt
{
  public static final Property status = newProperty(Flags.READONLY|Flags.TRANSIENT, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }

  public static final Property faultCause = newProperty(Flags.READONLY|Flags.TRANSIENT, BString.make(""), null);
  public String getFaultCause() { return getString(faultCause); }

  public static final Property enabled = newProperty(0, BBoolean.TRUE, null);
  public boolean getEnabled() { return getBoolean(enabled); }

  public static final Property tuningPolicyName = newProperty(0, BString.make("defaultPolicy"), null);
  public String getTuningPolicyName() { return getString(tuningPolicyName); }

  /** The facets of the value in the device */
  public static final Property deviceFacets = newProperty(0, javax.baja.sys.BFacets.NULL, null);

  /** The conversion between the device's value and the point's, by name */
  public static final Property conversion = newProperty(0, BString.make("default"), null);

  /** The last value read, of the point's out type */
  public static final Property readValue = newProperty(Flags.READONLY|Flags.TRANSIENT, new BStatusNumeric(), null);
  public BStatusValue getReadValue() { return (BStatusValue)get(readValue); }

  /** The value to write, of the point's out type */
  public static final Property writeValue = newProperty(Flags.READONLY|Flags.TRANSIENT, new BStatusNumeric(), null);
  public BStatusValue getWriteValue() { return (BStatusValue)get(writeValue); }

////////////////////////////////////////////////////////////////
// Driver
////////////////////////////////////////////////////////////////

  public abstract Type getDeviceExtType();
  public abstract BReadWriteMode getMode();

  /** The point became subscribed: start reading (events or polls) */
  public abstract void readSubscribed(Context cx) throws Exception;

  /** The point is no longer subscribed: stop reading */
  public abstract void readUnsubscribed(Context cx) throws Exception;

  /** Write the write value; true when the write was started */
  public abstract boolean write(Context cx) throws Exception;

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BPointDeviceExt getDeviceExt()
  {
    for (BComplex p = getParent(); p != null; p = p.getParent())
      if (p instanceof BPointDeviceExt) return (BPointDeviceExt)p;
    return null;
  }

  public BDevice getDevice()
  {
    BPointDeviceExt x = getDeviceExt();
    return x == null ? null : x.getDevice();
  }

  public BDeviceNetwork getNetwork()
  {
    BDevice d = getDevice();
    return d == null ? null : d.getNetwork();
  }

  /** The policy named by tuningPolicyName in the network's tuning policy map */
  public BTuningPolicy getTuningPolicy()
  {
    BDeviceNetwork n = getNetwork();
    if (n == null) return null;
    BTuningPolicyMap[] maps = (BTuningPolicyMap[])n.getChildren(BTuningPolicyMap.class);
    return maps.length == 0 ? null : maps[0].getPolicy(getTuningPolicyName());
  }

  public boolean isFatalFault()
  {
    BDevice d = getDevice();
    return d != null && d.isFatalFault();
  }

////////////////////////////////////////////////////////////////
// Read and write results
////////////////////////////////////////////////////////////////

  public void readOk(BStatusValue v)
  {
    readFault = null;
    set(readValue, v.newCopy());
    update();
  }

  public void readFail(String cause)
  {
    readFault = cause == null ? "" : cause;
    update();
  }

  public void writeOk(BStatusValue v)
  {
    writeFault = null;
    set(writeValue, v.newCopy());
    update();
  }

  public void writeFail(String cause)
  {
    writeFault = cause == null ? "" : cause;
    update();
  }

  /** Nothing was to be written: the last write's failure no longer stands */
  public void writeReset()
  {
    writeFault = null;
    update();
  }

////////////////////////////////////////////////////////////////
// Status and subscription
////////////////////////////////////////////////////////////////

  /** Running, enabled, the point subscribed, the device neither disabled nor in fatal fault */
  public boolean isSubscribedDesired()
  {
    BControlPoint pt = getParentPoint();
    BDevice d = getDevice();
    return isRunning() && getEnabled() && pt != null && pt.isSubscribed()
      && d != null && !d.isDisabled() && !d.isFatalFault();
  }

  /** The device's status changed */
  void updateStatus()
  {
    update();
    updateSubscription();
  }

  public void pointSubscriptionChanged() { updateSubscription(); }

  private void updateSubscription()
  {
    synchronized (subLock)
    {
      boolean want = isSubscribedDesired();
      if (want == subscribedNow) return;
      subscribedNow = want;
      try
      {
        if (want) readSubscribed(null);
        else readUnsubscribed(null);
      }
      catch (Throwable e)
      {
        if (want) readFail(e.toString());
      }
    }
  }

  /** Recompute the status, then execute the point */
  private void update()
  {
    BDevice d = getDevice();
    BStatus ds = d == null ? BStatus.ok : d.getStatus();
    int bits = 0;
    String cause = "";
    if (!getEnabled() || ds.isDisabled()) bits |= BStatus.DISABLED;
    if (ds.isDown()) bits |= BStatus.DOWN;
    if (ds.isFault()) { bits |= BStatus.FAULT; cause = d.getFaultCause(); }
    if (readFault != null) { bits |= BStatus.FAULT; cause = readFault; }
    else if (writeFault != null) { bits |= BStatus.FAULT; cause = writeFault; }
    set(status, BStatus.make(bits));
    setString(faultCause, cause);
    BControlPoint pt = getParentPoint();
    if (pt != null && isRunning()) pt.execute();
  }

  /** The read value with this ext's status bits added; a changed write input of the point is written */
  public void onExecute(BStatusValue out, Context cx)
  {
    BStatusValue in = getParentPoint().getWriteInput();
    if (in != null && !in.equivalent(getWriteValue()))
    {
      set(writeValue, in);
      try { write(cx); } catch (Exception e) { writeFail(e.toString()); }
    }
    BStatusValue rv = getReadValue();
    int bits = getStatus().getBits();
    if (rv.getType() == out.getType()) out.setValueValue(rv.getValueValue().newCopy());
    else bits |= BStatus.FAULT;
    out.setStatus(BStatus.make(rv.getStatus().getBits() | bits));
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public void started()
    throws Exception
  {
    BControlPoint pt = getParentPoint();
    if (pt != null)
    {
      Type t = pt.getOutStatusValue().getType();
      if (getReadValue().getType() != t) set(readValue, (BStatusValue)t.getInstance());
      if (getWriteValue().getType() != t) set(writeValue, (BStatusValue)t.getInstance());
      if (pt.getWriteInput() != null) set(writeValue, pt.getWriteInput());  // written once it changes
    }
    update();
    updateSubscription();
  }

  public void stopped()
    throws Exception
  {
    synchronized (subLock)
    {
      if (!subscribedNow) return;
      subscribedNow = false;
      try { readUnsubscribed(null); } catch (Throwable e) { }
    }
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (isRunning() && p.getName().equals("enabled")) updateStatus();
  }

  public void spy(SpyWriter out)
    throws Exception
  {
    out.startProps("ProxyExt");
    out.prop("status", getStatus());
    out.prop("faultCause", getFaultCause());
    out.prop("subscribed", subscribedNow);
    out.prop("readValue", getReadValue());
    out.prop("writeValue", getWriteValue());
    out.endProps();
  }

  public static final Type TYPE = Sys.loadType(BProxyExt.class);
  public Type getType() { return TYPE; }

  private final Object subLock = new Object();
  private boolean subscribedNow;
  private volatile String readFault;
  private volatile String writeFault;
}
