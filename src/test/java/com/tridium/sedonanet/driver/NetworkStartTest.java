/*
 * Builds a fresh station and network for each test, mounts one device, starts the station, and
 * then drives the network's serviceStarted and serviceStopped by hand to check what runs between
 * them. threadAlive finds comm threads by name and is also used by DeviceJobsTest. Only the
 * unlicensed case starts services through the station, and there the network ends in fault with no
 * comm.
 */
package com.tridium.sedonanet.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sedonanet.driver.comm.ChopanComm;

import java.io.File;
import java.net.SocketException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.sys.BStation;
import javax.baja.sys.NotRunningException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sedona.Env;

/** The network's start and stop, as a station runs them */
public class NetworkStartTest
{
  /**
   * Instance fields, so each test method gets its own station and network.
   */
  BStation station = new BStation();
  BSedonaNetwork network = new BSedonaNetwork();

  BSedonaNetwork mount()
  {
    station.add("SedonaNetwork", network);
    BSedonaDevice device = new BSedonaDevice();
    // The address is set but nothing is served at it; these tests never need the device to answer.
    device.setAddress(new BSedonaAddress("127.0.0.2", 1876));
    network.add("device1", device);
    station.startStation();
    return network;
  }

  @AfterEach
  public void stopStation() { station.stopStation(); }

  /**
   * Returns false as soon as no live thread has the name, and true only if one stays for all 50
   * checks, 20 ms apart, about 1 s.
   */
  static boolean threadAlive(String name) throws InterruptedException
  {
    for (int i = 0; i < 50; i++)
    {
      boolean found = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name) && t.isAlive());
      if (!found) return false;
      Thread.sleep(20);
    }
    return true;
  }

  @Test
  public void serviceStartRunsTheCommsAndStopEndsThem() throws Exception
  {
    BSedonaNetwork net = mount();
    // behind the licence check, as the host does once it has passed
    net.serviceStarted();

    assertNotNull(net.getLog());
    assertFalse(net.getChopanServer().getEnabled(), "BSedonaNetwork's own chopanServer default, disabled");
    assertNotNull(net.getLogSox());
    // The latch needs two counts, one from the async worker and one from the write worker.
    CountDownLatch ran = new CountDownLatch(2);
    net.postAsync(ran::countDown);
    net.postWrite(ran::countDown);
    assertTrue(ran.await(5, TimeUnit.SECONDS), "async workers run posted work");
    assertFalse(net.comm().getDaspSocket().isClosed());
    assertTrue(threadAlive("SedonaNetwork:SoxRcv"));
    assertTrue(threadAlive("SedonaNetwork:ChopanComm"));
    File props = new File(Env.home, "lib/sedona.properties");
    assertTrue(props.isFile(), "sedona.properties written under the Sedona home");

    net.serviceStopped();
    // Once stopped, posting work throws NotRunningException.
    assertThrows(NotRunningException.class, () -> net.postAsync(() -> { }));
    assertTrue(net.comm().getDaspSocket().isClosed());
    assertFalse(threadAlive("SedonaNetwork:SoxRcv"));
    assertFalse(threadAlive("SedonaNetwork:ChopanComm"));
  }

  @Test
  public void commThatCannotStartLeavesTheNetworkInFault()
  {
    BSedonaNetwork net = mount();
    // The comm is replaced before serviceStarted, so its start fails with the given exception.
    net.chopanComm = new ChopanComm(net) { public void start() throws Exception { throw new SocketException("no socket"); } };
    net.serviceStarted();
    assertTrue(net.getStatus().isFault());
    // The fault cause is the failed start's exception message.
    assertEquals("no socket", net.getFaultCause());
    assertThrows(NotRunningException.class, () -> net.postAsync(() -> { }));
    net.serviceStopped();
  }

  @Test
  public void unlicensedNetworkIsNotStarted()
  {
    BSedonaNetwork net = mount();
    // Starting services through the station, without the licence step TestStation skips, leaves
    // the network unlicensed with no comm.
    station.startServices();
    assertTrue(net.getStatus().isFault());
    assertEquals("unlicensed", net.getFaultCause());
    assertNull(net.comm());
    assertThrows(NotRunningException.class, () -> net.postAsync(() -> { }));
  }
}
