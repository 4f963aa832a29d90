// Stand-in for Niagara's javax.baja.driver.BDevice: a device of a network, with enabled, status,
// fault cause and health; ping ok/fail set or clear down, config ok/fail set or clear fault, a
// network's fatal fault is the device's too. Status changes reach the device's extensions.
package javax.baja.driver;

import javax.baja.driver.util.BHealth;
import javax.baja.spy.SpyWriter;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;

public abstract class BDevice extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY|Flags.TRANSIENT, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }

  public static final Property enabled = newProperty(0, BBoolean.TRUE, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v); }

  public static final Property faultCause = newProperty(Flags.READONLY|Flags.TRANSIENT, BString.make(""), null);
  public String getFaultCause() { return getString(faultCause); }

  public static final Property health = newProperty(Flags.READONLY|Flags.TRANSIENT, new BHealth(), null);
  public BHealth getHealth() { return (BHealth)get(health); }

  /** Check that the device is reachable (doPing); posted as postPing() */
  public static final Action ping = newAction(Flags.ASYNC, null);
  public void ping() { invoke(ping, null, null); }

  /** The type of network this device lives in */
  public abstract Type getNetworkType();

  public boolean isParentLegal(BComponent parent)
  {
    return parent instanceof BDeviceNetwork || parent instanceof BDeviceFolder;
  }

  public BDeviceNetwork getNetwork()
  {
    for (BComplex p = getParent(); p != null; p = p.getParent())
      if (p instanceof BDeviceNetwork) return (BDeviceNetwork)p;
    return null;
  }

////////////////////////////////////////////////////////////////
// Ping
////////////////////////////////////////////////////////////////

  /** Subclasses check the device and call pingOk or pingFail */
  public void doPing() throws Exception { }

  /** Run the ping on another thread */
  public IFuture postPing() { return super.post(ping, null, null); }

  public IFuture post(Action action, BValue arg, Context cx)
  {
    if (action.equals(ping)) return postPing();
    return super.post(action, arg, cx);
  }

  /** The device answered: healthy, not down */
  public void pingOk()
  {
    getHealth().ok();
    if (down) { down = false; updateStatus(); }
  }

  /** The device did not answer: unhealthy and down */
  public void pingFail(String cause)
  {
    getHealth().fail(cause);
    if (!down) { down = true; updateStatus(); }
  }

////////////////////////////////////////////////////////////////
// Status
////////////////////////////////////////////////////////////////

  public boolean isDown() { return getStatus().isDown(); }
  public boolean isDisabled() { return getStatus().isDisabled(); }
  public boolean isFault() { return getStatus().isFault(); }

  /** The network's fatal fault is the device's */
  public boolean isFatalFault()
  {
    BDeviceNetwork n = getNetwork();
    return n != null && n.isFatalFault();
  }

  public void configOk() { configFault = null; updateStatus(); }
  public void configFail(String cause) { configFault = cause == null ? "" : cause; updateStatus(); }

  /** Recompute the status; on a change, tell the device extensions */
  void updateStatus()
  {
    BDeviceNetwork n = getNetwork();
    int bits = 0;
    String cause = "";
    if (!getEnabled() || (n != null && n.isDisabled())) bits |= BStatus.DISABLED;
    if (isFatalFault()) { bits |= BStatus.FAULT; cause = n.getFaultCause(); }
    else if (configFault != null) { bits |= BStatus.FAULT; cause = configFault; }
    if (down) bits |= BStatus.DOWN;
    BStatus old = getStatus();
    BStatus s = BStatus.make(bits);
    set(status, s);
    setString(faultCause, cause);
    if (s.equals(old) || !isRunning()) return;
    for (BComponent kid : getChildComponents())
      if (kid instanceof BDeviceExt) ((BDeviceExt)kid).updateStatus();
  }

  public void started()
    throws Exception
  {
    updateStatus();
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (isRunning() && p.getName().equals("enabled")) updateStatus();
  }

  public void spy(SpyWriter out)
    throws Exception
  {
    out.startProps("Device");
    out.prop("status", getStatus());
    out.prop("faultCause", getFaultCause());
    out.prop("down", down);
    out.prop("configFault", configFault);
    out.prop("health", getHealth());
    out.endProps();
  }

  public static final Type TYPE = Sys.loadType(BDevice.class);
  public Type getType() { return TYPE; }

  private volatile boolean down;
  private volatile String configFault;
}
