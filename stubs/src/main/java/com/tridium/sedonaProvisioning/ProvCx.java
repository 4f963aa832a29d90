// Stand-in for the provisioning module's com.tridium.sedonaProvisioning.ProvCx: what a provisioning
// run works with: the platform session, the local Sedona environment, and the logs it reports to.
package com.tridium.sedonaProvisioning;

import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.nsedona.env.SedonaEnv;
import com.tridium.nsedona.sox.PlatformSession;

import java.util.ArrayList;

import javax.baja.sys.Context;

import sedona.KitPart;

public class ProvCx
{
  /** Where a provisioning run reports */
  public interface IProvLog
  {
    public void log(String msg);

    /** A message at a level of progress, in percent */
    public void log(String msg, double level);
  }

  public ProvCx(PlatformSession session, Context cx)
  {
    this.session = session;
    this.cx = cx;
  }

  public PlatformSession session() { return session; }
  public Context context() { return cx; }
  public SedonaEnv env() { return env; }

  public void addLog(IProvLog log) { logs.add(log); }

  public void log(String msg) { for (IProvLog l : logs) l.log(msg); }
  public void log(String msg, double level) { for (IProvLog l : logs) l.log(msg, level); }

  /** Fetch the manifests of the kit parts from the platform into the local Sedona environment */
  public void resolveMissingManifests(KitPart[] parts) throws Exception { session.resolveMissingManifests(parts); }

  private final PlatformSession session;
  private final Context cx;
  private final SedonaEnv env = new LocalSedonaEnv();
  private final ArrayList<IProvLog> logs = new ArrayList<>();
}
