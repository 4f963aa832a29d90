/*
 * Exercises the network's jobs and comm against two running devices on their own loopback
 * addresses, sharing one station across tests through static fields set in start. waitFor resolves
 * a job's ord against the station and polls until the job is no longer alive, so tests can assert
 * its final state; accepts opens a fresh Sox client with given credentials to learn whether a
 * device takes them. Tests that change the comm config, System.out or a device's silence put them
 * back in finally blocks, but the superuser test leaves both devices' stored credentials changed
 * for whatever runs after it.
 */
package com.tridium.sedonanet.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sedonanet.driver.comm.ErrorResponseException;
import com.tridium.sedonanet.driver.comm.SoxMsg;
import com.tridium.sedonanet.driver.comm.TimeOutException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BBlob;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sedona.Env;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedonadevice.SedonaDevice;

/** The network's device jobs, against device stand-ins on loopback addresses */
public class DeviceJobsTest
{
  @TempDir static File dir;
  static TestStation ts;
  static SedonaDevice kitchen, office;
  static BStation station;
  static BSedonaNetwork net;
  static BSedonaDevice dev1, dev2;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    station = ts.station;
    net = ts.net;
    kitchen = ts.open("127.0.0.2", "kitchen.sax");
    office = ts.open("127.0.0.3", "office.sax");
    dev1 = ts.add("kitchen", "127.0.0.2");
    dev2 = ts.add("office", "127.0.0.3");
    // Only dev1 has time sync enabled, and it is the device whose clock the sync test checks.
    dev1.setTimeSyncEnabled(true);
    ts.start();
  }

  @AfterAll
  static void stop() { ts.stop(); }

  static BJob waitFor(BOrd ord) throws Exception
  {
    BJob job = (BJob)ord.get(station);
    // Waits up to 300 × 50 ms, about 15 s, and returns the job even if it is still running, so
    // callers must assert its state.
    for (int i = 0; i < 300 && job.isAlive(); i++) Thread.sleep(50);
    return job;
  }

  @Test
  public void discoveryListsTheRunningDevices() throws Exception
  {
    net.initializeDeviceDiscoveryConfig();  // a discovery dialog the user cancelled
    BSedonaDeviceDiscoveryConfig config = net.initializeDeviceDiscoveryConfig();
    // The first interface info is taken as loopback; the assertion fails if another interface
    // comes first.
    BDaspInterfaceInfo loopback = (BDaspInterfaceInfo)config.getChildren(BDaspInterfaceInfo.class)[0];
    assertEquals("127.0.0.1", loopback.getIp());
    loopback.setSelected(true);
    // A wait time of 1 keeps the discovery job short.
    config.setWaitTime(1);
    BSedonaLearnDevicesJob job = (BSedonaLearnDevicesJob)waitFor(net.submitDeviceDiscoveryJob(config));
    assertEquals(BJobState.success, job.getJobState());
    String found = "";
    // Builds a space-separated list of ip=platformId pairs that also serves as the failure
    // message.
    for (BSedonaLearnDeviceEntry e : (BSedonaLearnDeviceEntry[])job.getLearnedDevices().getChildren(BSedonaLearnDeviceEntry.class))
      found += e.getAddress().getIp() + "=" + e.getPlatformId() + " ";
    // Each expected platform id is read from that device's own plat service.
    assertTrue(found.contains("127.0.0.2=" + kitchen.get("service/plat", "platformId")), found);
    assertTrue(found.contains("127.0.0.3=" + office.get("service/plat", "platformId")), found);
    // threadAlive polls for about 1 s, so this fails only if the discovery socket's thread
    // outlives the job that long.
    assertFalse(NetworkStartTest.threadAlive("DiscoveryDaspSocket:18760"), "no discovery socket left open");
  }

  @Test
  public void pingFollowsTheDevice() throws Exception
  {
    // A device added just for this test and removed in finally so other tests never see it.
    BSedonaDevice d = ts.add("pinged", "127.0.0.4");
    try
    {
      // Opened directly rather than through ts.open, so this test must close it itself.
      SedonaDevice running = SedonaDevice.open(InetAddress.getByName("127.0.0.4"), 1876, ts.copy("office.sax"));
      d.ping();
      assertTrue(d.getStatus().isOk(), d.getStatus() + " " + d.getFaultCause());
      running.close();
      // the device's close reaches the station's session a moment later
      for (int i = 0; i < 50 && !d.getStatus().isDown(); i++) { d.ping(); Thread.sleep(50); }
      assertTrue(d.getStatus().isDown(), "down once the device stops");

      // The new credentials do not match office.sax's users, so the next device refuses the
      // session and the ping leaves the status down.
      d.setCredentials(new BUsernameAndPassword("admin", "wrong"));
      running = SedonaDevice.open(InetAddress.getByName("127.0.0.4"), 1876, ts.copy("office.sax"));
      d.ping();
      assertTrue(d.getStatus().isDown(), "wrong credentials are refused");
      running.close();
    }
    finally { net.remove(d); }
  }

  @Test
  public void refreshReadsTheDeviceInfo() throws Exception
  {
    BSedonaDeviceInfoExt info = dev2.getDeviceInfo();
    // doRefresh reads the info at once; each field is compared with the slot the running office
    // app holds.
    info.doRefresh();
    assertEquals(office.get("service/plat", "platformId"), info.getPlatformId());
    assertEquals(office.get("service/plat", "platformVer"), info.getPlatformVersion());
    assertEquals(office.get("", "appName"), info.getAppName());
    assertEquals(office.get("", "deviceName"), info.getDeviceName());
  }

  @Test
  public void syncTimeSetsTheDeviceClock() throws Exception
  {
    // put the device's clock a day behind
    SoxClient sox = dev1.makeSoxClient(true);
    sox.connect();
    SoxComponent app = sox.loadApp();
    // The DateTimeService is found by type through the schema; the first one returned is loaded.
    SoxComponent time = sox.load(sox.queryService(sox.readSchema().type("datetime::DateTimeService"))[0]);
    // The argument is now minus one day (86400000 ms), shifted by the given constant, then times
    // 1,000,000 to turn milliseconds into nanoseconds.
    sox.invoke(time, time.slot("setSysClock"), sedona.Long.make((System.currentTimeMillis() - 86400000L - 946684800000L) * 1000000L));
    sox.close();
    // Checks the clock is at least an hour behind, so the sync below has a gap to close.
    assertTrue(kitchen.clockMillis() < System.currentTimeMillis() - 3600000L);

    net.syncTime();
    // A minute's tolerance allows for the time the sync and the clock read take.
    assertTrue(Math.abs(kitchen.clockMillis() - System.currentTimeMillis()) < 60000L, "device clock follows the station");
    assertFalse(dev1.getTimeOfLastSync().isNull());
  }

  @Test
  public void associateStoresTheApp() throws Exception
  {
    // The sample app is read from the Sedona home, not from a test copy.
    byte[] sax = Files.readAllBytes(new File(Env.home, "apps/office.sax").toPath());
    BDeviceAssociateInfo info = new BDeviceAssociateInfo();
    info.setApp(BBlob.make(sax));
    info.setFilename("office.sax");
    dev2.associate(info);
    // The app is stored under the network's store folder, in a folder named for the device.
    assertEquals("file:^sedona/store/SedonaNetwork/office/apps/office.sax", dev2.getAppFile().toString());
    BIFile f = (BIFile)dev2.getAppFile().get(BFileSystem.INSTANCE);
    assertArrayEquals(sax, f.getInputStream().readAllBytes());

    // A file name with a parent step is refused, so associate cannot write outside the device's
    // folder.
    info.setFilename("../escape.sax");
    assertThrows(IllegalArgumentException.class, () -> dev2.doAssociate(info));
  }

  @Test
  public void manifestManagement() throws Exception
  {
    // The list has name,checksum entries; the sys kit's entry is expected.
    String list = net.manifestManagement(BString.make("list")).getString();
    assertTrue(list.contains("sys,46e1075f"), list);
    String xml = net.manifestManagement(BString.make("get sys-46e1075f")).getString();
    // Either quote style is accepted for the manifest's name attribute.
    assertTrue(xml.contains("<kitManifest name='sys'") || xml.contains("<kitManifest name=\"sys\""), xml);

    // The put stores the same XML under checksum 00000001, the text after the newline being the
    // body; the delete then removes it so no entry ends in ,1.
    assertEquals("ok", net.manifestManagement(BString.make("put sys-00000001\n" + xml)).getString());
    assertTrue(net.manifestManagement(BString.make("list")).getString().contains(",1"));
    assertEquals("ok", net.manifestManagement(BString.make("delete sys-00000001")).getString());
    assertFalse(net.manifestManagement(BString.make("list")).getString().contains(",1\n"));
    // An unknown command gives error; a key with a parent step throws instead.
    assertEquals("error", net.manifestManagement(BString.make("frob")).getString());
    assertThrows(IllegalArgumentException.class, () -> net.manifestManagement(BString.make("get ../sys-46e1075f")));
  }

  @Test
  public void transactionDumpAndClear() throws Exception
  {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // System.out is swapped to capture the dump and clear messages, and put back in finally even
    // if either call throws.
    System.setOut(new PrintStream(out));
    try
    {
      net.dumpSoxTransactions();
      net.clearSoxTransactions();
    }
    finally { System.setOut(old); }
    assertTrue(out.toString().contains("Sox Transaction Dump"), out.toString());
    assertTrue(out.toString().contains("Clearing Sox Transactions"), out.toString());
    // the comm still works after a clear
    assertFalse(net.comm().sendRequestSynch(dev1, version()).isFailed());
  }

  static SoxMsg version()
  {
    // A command 'v' request with no body, used where a test only needs a request the device
    // answers.
    return SoxMsg.make('v');
  }

  static boolean accepts(String ip, String user, String pass)
  {
    try
    {
      // A fresh client on port 1876 for each call; any exception, a refused login included, gives
      // false.
      SoxClient sox = com.tridium.nsedona.sox.NSoxSocket.getDefault().makeSoxClient(InetAddress.getByName(ip), 1876, user, pass);
      sox.connect();
      sox.close();
      return true;
    }
    catch (Exception e) { return false; }
  }

  @Test
  public void superuserChangeAddsOrUpdatesTheUser() throws Exception
  {
    // a new name: the user is added, the old one deleted, the app saved
    BJob job = waitFor(net.submitSuperuserJob(new BUsernameAndPassword("root", "secret")));
    assertEquals(BJobState.success, job.getJobState());
    assertEquals("root", dev1.getCredentials().getUsername());
    assertTrue(accepts("127.0.0.2", "root", "secret"));
    // The sample apps' admin login no longer works after the new user replaces it.
    assertFalse(accepts("127.0.0.2", "admin", "pw"));
    // The saved kitchen app copy in the test folder now names the new user.
    assertTrue(new String(Files.readAllBytes(new File(dir, "kitchen.sax").toPath())).contains("root"));

    // the same name: its credentials change
    job = waitFor(net.submitSuperuserJob(new BUsernameAndPassword("root", "other")));
    assertEquals(BJobState.success, job.getJobState());
    assertTrue(accepts("127.0.0.3", "root", "other"));
    assertFalse(accepts("127.0.0.3", "root", "secret"));
    assertEquals("other", dev2.getCredentials().getPassword().getString());
  }

  @Test
  public void idleSessionIsClosed() throws Exception
  {
    // A linger of 1 lets the idle session close within the wait below; finally sets 60 again.
    net.getCommConfig().setSessionLingerTime(1);
    try
    {
      net.comm().sendRequestSynch(dev2, version());
      assertNotNull(net.comm().peekCommSession(dev2));
      // Polls up to 200 × 50 ms, about 10 s, for the session to be dropped.
      for (int i = 0; i < 200 && net.comm().peekCommSession(dev2) != null; i++) Thread.sleep(50);
      assertNull(net.comm().peekCommSession(dev2), "the idle session lingers, then closes");
    }
    finally { net.getCommConfig().setSessionLingerTime(60); }
  }

  @Test
  public void errorReplyAndTimeout() throws Exception
  {
    // A read of component 999, which the office device answers with an error reply, raised as
    // ErrorResponseException.
    SoxMsg read = SoxMsg.make('r');
    read.u2(999);
    read.u1('c');
    assertThrows(ErrorResponseException.class, () -> net.comm().sendRequestSynch(dev2, read));

    // The current retry settings are kept so finally can put them back.
    int count = net.getCommConfig().getRetryCount(), time = net.getCommConfig().getRetryTime();
    net.getCommConfig().setRetryCount(0);
    net.getCommConfig().setRetryTime(500);
    // With no retries, a 500 ms wait and a silent device, the first unanswered request ends in a
    // timeout.
    office.setSilent(true);
    try
    {
      assertThrows(TimeOutException.class, () -> net.comm().sendRequestSynch(dev2, version()));
    }
    finally
    {
      office.setSilent(false);
      net.getCommConfig().setRetryCount(count);
      net.getCommConfig().setRetryTime(time);
    }
  }
}
