// Stand-in for Niagara's javax.baja.driver.BDeviceNetwork: the root of a driver's devices, with
// enabled, status and fault cause, config ok/fail, a fatal fault ("unlicensed" set by the host) and the ping
// monitor that pings its devices periodically while it runs.
package javax.baja.driver;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.baja.driver.ping.BPingMonitor;
import javax.baja.spy.SpyWriter;
import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDeviceNetwork extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY|Flags.TRANSIENT, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }

  public static final Property enabled = newProperty(0, BBoolean.TRUE, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v); }

  public static final Property faultCause = newProperty(Flags.READONLY|Flags.TRANSIENT, BString.make(""), null);
  public String getFaultCause() { return getString(faultCause); }

  public static final Property monitor = newProperty(0, new BPingMonitor(), null);
  public BPingMonitor getMonitor() { return (BPingMonitor)get(monitor); }

  /** The type of this network's devices */
  public abstract Type getDeviceType();

  /** The type of this network's device folders */
  public abstract Type getDeviceFolderType();

////////////////////////////////////////////////////////////////
// Status
////////////////////////////////////////////////////////////////

  public boolean isDisabled() { return getStatus().isDisabled(); }
  public boolean isFault() { return getStatus().isFault(); }
  public boolean isFatalFault() { return fatalFault != null; }

  /** The configuration is good: clears a config fault */
  public void configOk() { configFault = null; updateStatus(); }

  /** The configuration is bad: the network is in fault with the cause */
  public void configFail(String cause) { configFault = cause == null ? "" : cause; updateStatus(); }

  /**
   * The host's hook: put the network in fatal fault with the cause (as the station does with
   * "unlicensed" when the licence refuses the network's feature), or clear it with null.
   */
  public void configFatal(String cause) { fatalFault = cause; updateStatus(); }

  /** Recompute the status from enabled, fatal and config fault; then the devices' */
  void updateStatus()
  {
    int bits = 0;
    String cause = "";
    if (!getEnabled()) bits |= BStatus.DISABLED;
    if (fatalFault != null) { bits |= BStatus.FAULT; cause = fatalFault; }
    else if (configFault != null) { bits |= BStatus.FAULT; cause = configFault; }
    set(status, BStatus.make(bits));
    setString(faultCause, cause);
    for (BDevice d : devices(this, new ArrayList<BDevice>())) d.updateStatus();
  }

  /** The devices under c, in its folders too */
  static ArrayList<BDevice> devices(BComplex c, ArrayList<BDevice> list)
  {
    for (BComponent kid : ((BComponent)c).getChildComponents())
    {
      if (kid instanceof BDevice) list.add((BDevice)kid);
      else if (kid instanceof BDeviceFolder) devices(kid, list);
    }
    return list;
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public void started()
    throws Exception
  {
    updateStatus();
    final long period = Math.max(1000L, getMonitor().getPingFrequency().getMillis());
    pingTimer = new Timer("ping:" + getName(), true);
    pingTimer.schedule(new TimerTask() { public void run() { pingDevices(); } }, period, period);
  }

  public void stopped()
    throws Exception
  {
    if (pingTimer != null) pingTimer.cancel();
    pingTimer = null;
  }

  /** The ping monitor's round: post a ping to each enabled device */
  private void pingDevices()
  {
    if (!isRunning() || !getMonitor().getPingEnabled() || isFatalFault() || isDisabled()) return;
    for (BDevice d : devices(this, new ArrayList<BDevice>()))
    {
      if (!d.getEnabled()) continue;
      try
      {
        d.postPing();
      }
      catch (Throwable e)
      {
        System.out.println("WARNING [" + getName() + "] cannot ping " + d.getName() + ": " + e);
      }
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
    out.startProps("DeviceNetwork");
    out.prop("status", getStatus());
    out.prop("faultCause", getFaultCause());
    out.prop("fatalFault", fatalFault);
    out.prop("configFault", configFault);
    out.endProps();
  }

  public static final Type TYPE = Sys.loadType(BDeviceNetwork.class);
  public Type getType() { return TYPE; }

  private volatile String fatalFault;
  private volatile String configFault;
  private Timer pingTimer;
}
