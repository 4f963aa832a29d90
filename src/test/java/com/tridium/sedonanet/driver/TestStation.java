package com.tridium.sedonanet.driver;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.baja.sys.BStation;

import example.SedonaStation;
import sedona.Env;
import sedonadevice.SedonaDevice;

/** The tests' station, built as the example builds it, with device stand-ins on copies of the sample apps */
public class TestStation
{
  /**
   * Field initialisers run before the constructor body, so net is read from the station that make
   * built.
   */
  public final BStation station = SedonaStation.make();
  public final BSedonaNetwork net = (BSedonaNetwork)station.get("SedonaNetwork");

  public TestStation(File dir)
  {
    this.dir = dir;
  }

  /** A copy of a sample app in the test's folder */
  public File copy(String app) throws Exception
  {
    File f = new File(dir, app);
    // REPLACE_EXISTING lets a test copy the same app twice, as pingFollowsTheDevice does. The
    // tests change only the copy, never the sample.
    Files.copy(new File(Env.home, "apps/" + app).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return f;
  }

  /** A device stand-in at the address, serving a copy of the app; stopped with the station */
  public SedonaDevice open(String ip, String app) throws Exception
  {
    SedonaDevice d = SedonaDevice.open(InetAddress.getByName(ip), 1876, copy(app));
    // Kept so stop can close every device opened here.
    standIns.add(d);
    return d;
  }

  /** The network's device at the address, with the sample apps' credentials */
  public BSedonaDevice add(String name, String ip)
  {
    BSedonaDevice d = SedonaStation.device(ip);
    net.add(name, d);
    return d;
  }

  /** Start as the host does once the licence check has passed */
  public void start()
  {
    // The station starts first. serviceStarted is then called directly, without the licence check.
    station.startStation();
    net.serviceStarted();
  }

  public void stop()
  {
    // The network stops before the station, and the devices are closed last.
    net.serviceStopped();
    station.stopStation();
    standIns.forEach(SedonaDevice::close);
  }

  private final File dir;
  private final ArrayList<SedonaDevice> standIns = new ArrayList<>();
}
