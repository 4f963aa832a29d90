// Stand-in for the Niagara station: the root component of the station's component space. It
// starts its components as the host does, starts each service whose licence feature is granted
// (the licence manager grants none), and reaches steady state a short while after start.
package javax.baja.sys;

import java.util.ArrayList;

import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;

public class BStation extends BComponent
{
  /** The running station's space, or null */
  public static BComponentSpace space() { return current == null ? null : current.space; }

  /** The station's name */
  public String getStationName() { return "station"; }

  /** Mount this station and start its components; no service is started */
  public void startStation()
  {
    space = new BComponentSpace("station", null, BOrd.make("station:"));
    space.setRootComponent(this);
    current = this;
    start();
    stationStartedTree();
    Thread t = new Thread(() ->
    {
      try { Thread.sleep(Long.getLong("niagara.steadyStateMillis", 2000L)); } catch (InterruptedException e) { return; }
      if (current != this || !isRunning()) return;
      steady = true;
      steadyState();
    }, "station:steadyState");
    t.setDaemon(true);
    t.start();
  }

  /** As the host does: check each service's licence feature before serviceStarted() */
  public void startServices()
  {
    for (BIService s : services())
    {
      try
      {
        s.getLicenseFeature();
      }
      catch (RuntimeException e)
      {
        System.err.println("ERROR: service " + s.getType() + " not started: " + e);
        if (s instanceof javax.baja.driver.BDeviceNetwork) ((javax.baja.driver.BDeviceNetwork)s).configFatal("unlicensed");
        continue;
      }
      try { s.serviceStarted(); started.add(s); } catch (Exception e) { e.printStackTrace(); }
    }
  }

  /** Stop the started services, then the components */
  public void stopStation()
  {
    for (BIService s : started) try { s.serviceStopped(); } catch (Exception e) { e.printStackTrace(); }
    started.clear();
    stop();
    steady = false;
    if (current == this) current = null;
  }

  /** Every service in the station, depth first */
  ArrayList<BIService> services()
  {
    ArrayList<BIService> list = new ArrayList<>();
    collect(this, list);
    return list;
  }

  private static void collect(BComponent c, ArrayList<BIService> list)
  {
    if (c instanceof BIService) list.add((BIService)c);
    for (BComponent kid : c.getChildComponents()) collect(kid, list);
  }

  public static final Type TYPE = Sys.loadType(BStation.class);
  public Type getType() { return TYPE; }

  static volatile BStation current;
  static volatile boolean steady;
  private BComponentSpace space;
  private final ArrayList<BIService> started = new ArrayList<>();
}
