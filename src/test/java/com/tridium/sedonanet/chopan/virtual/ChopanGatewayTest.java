/*
 * Starts one shared station whose three network devices are the running chopan app, the running
 * kitchen app, and an address with nothing served behind it, then checks each device's CHoPAN
 * gateway through its virtual component space. The root and station helpers walk that space from
 * the gateway's root to the chopan network and its station device, loading slots at each level
 * before reading children by name. Tests confirm edits and adds on the device side by reading the
 * chopan SedonaDevice's own slots and its app file. All fields are static and set once in start,
 * so every test shares the station and the points earlier tests added.
 */
package com.tridium.sedonanet.chopan.virtual;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.TestStation;

import java.io.File;
import java.nio.file.Files;

import javax.baja.job.BJob;
import javax.baja.sedona.sys.BSedonaBoolean;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sedonadevice.SedonaDevice;

/** A device's CHoPAN virtual gateway over Sox, against device stand-ins with and without the chopan kit */
public class ChopanGatewayTest
{
  /**
   * Static so the BeforeAll method can use it; it holds the app copies the devices serve, so a
   * save shows up in the file read later.
   */
  @TempDir static File dir;
  static TestStation ts;
  static SedonaDevice chopan;
  /**
   * Nothing is opened at the down device's address, so it has no device to answer it.
   */
  static BSedonaDevice dev, kitchen, down;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    // Only the chopan device's handle is kept because tests read its slots; kitchen's runs only to
    // answer as a device without the chopan kit, and ts.stop closes both.
    chopan = ts.open("127.0.0.63", "chopan.sax");
    ts.open("127.0.0.64", "kitchen.sax");
    dev = ts.add("chopan", "127.0.0.63");
    kitchen = ts.add("kitchen", "127.0.0.64");
    down = ts.add("down", "127.0.0.65");
    // Devices are added before start, so they are already under the network when serviceStarted
    // runs.
    ts.start();
  }

  @AfterAll
  static void stop() { ts.stop(); }

  static BChopanVirtualGateway gateway(BSedonaDevice d) { return (BChopanVirtualGateway)d.get(BSedonaBaseDevice.chopanGateway); }

  /** The virtual root of the device's gateway, its slots loaded */
  static BChopanRoot root(BSedonaDevice d)
  {
    // Slots are loaded before returning so callers can read the root's children by name at once.
    BChopanRoot root = (BChopanRoot)gateway(d).getVirtualSpace().getRootComponent();
    root.loadSlots();
    return root;
  }

  static BVirtualChopanDevice station()
  {
    // Each level has its slots loaded before the next get by name, from the root through the
    // chopan network to its station device.
    BVirtualChopanNetwork net = (BVirtualChopanNetwork)root(dev).get("chopan");
    net.loadSlots();
    BVirtualChopanDevice d = (BVirtualChopanDevice)net.get("station");
    d.loadSlots();
    return d;
  }

  /**
   * The argument for a framework action is a bare component whose boolean slot names the action;
   * callers add more children, such as the points to add.
   */
  static BComponent fw(String action) { BComponent arg = new BComponent(); arg.add(action, BBoolean.TRUE); return arg; }

  @Test
  public void gatewayShowsTheAppsChopanNetworkAndAddsAPoint() throws Exception
  {
    BVirtualChopanDevice d = station();
    // An empty fault means the gateway opened against a device that has the kit.
    assertEquals("", gateway(dev).getChopanRoot().getFault());
    assertEquals("127.0.0.1", d.getAddress());
    assertEquals(1811, d.getChopanPort());
    BVirtualChopanFloatPoint temp = (BVirtualChopanFloatPoint)d.get("roomTemp");
    assertEquals(21.5f, temp.getVal());
    assertEquals("1.out", temp.getUri());
    assertTrue(temp.getStatus().isOk());
    BVirtualChopanBooleanPoint fan = (BVirtualChopanBooleanPoint)d.get("fanCmd");
    assertTrue(fan.isWritable());
    assertTrue(fan.getBoolean());

    // an edit writes back through Sox
    fan.set(BSedonaBoolean.False);
    // The write lands on the device point's in slot, read straight from the running app.
    assertEquals("false", chopan.get("chopan/station/fanCmd", "in"));

    // add a point, save the app; the device's app and its file show it, and so does the gateway on reload
    BComponent add = fw("fwActionAdd");
    BVirtualChopanFloatPoint hum = new BVirtualChopanFloatPoint();
    hum.setUri("3.out");
    add.add("humidity", hum);
    // The add runs synchronously, so the device already has the humidity point when its uri is
    // read back.
    d.fwActionSync(add);
    assertEquals("3.out", chopan.get("chopan/station/humidity", "uri"));
    // The save is checked in the app copy under the test folder, which the running device serves
    // and writes.
    d.fwActionSync(fw("fwActionSave"));
    assertTrue(new String(Files.readAllBytes(new File(dir, "chopan.sax").toPath())).contains("humidity"));
    // The event-thread count is taken before the reload so the loop below can wait for it to come
    // back to this number.
    long threads = eventThreads();
    gateway(dev).getChopanRoot().forceReload();
    // station() walks down again from the root because the reload replaced the components below
    // it.
    assertTrue(station().get("humidity") instanceof BVirtualChopanFloatPoint);

    // the reload's session has its own event thread; the old session's ends on the next event
    add = fw("fwActionAdd");
    add.add("dewPoint", new BVirtualChopanFloatPoint());
    station().fwActionSync(add);
    // Polls up to 100 times, 20 ms apart, about 2 s, for the old session's thread to end.
    for (int i = 0; i < 100 && eventThreads() > threads; i++) Thread.sleep(20);
    assertEquals(threads, eventThreads());
  }

  /**
   * Counts every live thread that is an instance of the gateway's EventThread class.
   */
  static long eventThreads() { return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof BChopanVirtualGateway.EventThread).count(); }

  @Test
  public void learnServersListsTheOtherDevicesAndThisStation() throws Exception
  {
    // The discovery job's ord is resolved against the station to reach the job itself.
    BJob job = (BJob)gateway(dev).submitServerDeviceDiscoveryJob().get(ts.station);
    // Waits up to 100 × 50 ms, about 5 s, then reads whatever servers were learned.
    for (int i = 0; i < 100 && job.getJobState().isRunning(); i++) Thread.sleep(50);
    BComponent servers = ((BLearnChopanServersJob)job).getLearnedServers();
    assertNull(servers.get("chopan"), "not the client itself");
    assertEquals("127.0.0.64", ((BVirtualChopanDevice)servers.get("kitchen")).getAddress());
    assertEquals("127.0.0.1", ((BVirtualChopanDevice)servers.get("station")).getAddress());
    // The station entry stands for this station's own CHoPAN server, so its port is the network's
    // chopanServer port.
    assertEquals(ts.net.getChopanServer().getPort(), ((BVirtualChopanDevice)servers.get("station")).getChopanPort());
  }

  @Test
  public void gatewayFaultsWithoutTheKitOrTheDevice()
  {
    // Kitchen's device answers but its app lacks the kit, so the root carries that fault and has
    // no children.
    assertEquals("Device does not have the chopan kit installed", root(kitchen).getFault());
    assertEquals(0, root(kitchen).getChildComponents().length);
    down.pingFail("test");
    // After pingFail marks the device down, its root reports the down fault rather than the kit
    // check.
    assertEquals("Device is down; cannot open Chopan virtual gateway", root(down).getFault());
  }
}
