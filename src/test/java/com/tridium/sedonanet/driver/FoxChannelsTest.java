/*
 * Starts a station with one running kitchen app and one network device, pings it, then opens a Fox
 * session on the station's own component space so tests see the network as a Workbench client
 * does. workbenchSide syncs that session's space and resolves a device by slot path through it,
 * and the platform session and Sedona environment taken from that proxy are the Fox-backed kinds
 * the tests check. stop closes the session before it stops the station.
 */
package com.tridium.sedonanet.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.nsedona.env.SedonaEnv;
import com.tridium.nsedona.sox.PlatformSession;
import com.tridium.sedonanet.FoxSedonaEnv;

import java.io.File;
import java.nio.file.Files;

import javax.baja.naming.BOrd;
import javax.baja.security.BUsernameAndPassword;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sedona.Buf;
import sedona.KitPart;
import sedona.sox.SoxFile;
import sedonadevice.SedonaDevice;

/** The foxsox and sedonaenv channels, from a Workbench-side Fox session to the station */
public class FoxChannelsTest
{
  @TempDir static File dir;
  static TestStation ts;
  static SedonaDevice kitchen;
  static BSedonaDevice dev;
  static BFoxSession session;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    kitchen = ts.open("127.0.0.42", "kitchen.sax");
    dev = ts.add("kitchen", "127.0.0.42");
    ts.start();
    // The device is pinged before the Fox session is opened, so its status is already known to the
    // station.
    dev.ping();
    session = new BFoxSession(ts.station.getComponentSpace());
  }

  @AfterAll
  static void stop()
  {
    session.close();
    ts.stop();
  }

  static BSedonaDevice workbenchSide(String name)
  {
    // The space is synced first so the proxy reflects the station's current devices, including
    // ones a test has just added.
    session.getComponentSpace().sync();
    return (BSedonaDevice)BOrd.make("station:|slot:/SedonaNetwork/" + name).get(session.getComponentSpace());
  }

  @Test
  public void platformSessionOverFox() throws Exception
  {
    // Null credentials are taken; sessionsRefused shows that other credentials are not.
    PlatformSession ps = workbenchSide("kitchen").openPlatformSession(null);
    assertTrue(ps instanceof FoxDevicePlatformSession);
    assertEquals("stub-kitchen-1.0.0", ps.getVersionInfo().platformId);
    // The kitchen device reports three kits.
    assertEquals(3, ps.getVersionInfo().kits.length);

    PlatformSession.FileTransfer xfer = ps.makeFileTransfer(null, null);
    // Put, rename and get make a round trip through the device's files over the Fox channel.
    xfer.putFile(SoxFile.make(new Buf("notes".getBytes())), "notes.txt");
    xfer.renameFile("notes.txt", "renamed.txt");
    Buf got = new Buf();
    xfer.getFile("renamed.txt", SoxFile.make(got));
    assertEquals("notes", new String(got.trim()));
    Exception e = assertThrows(Exception.class, () -> xfer.getFile("missing.txt", SoxFile.make(new Buf())));
    // A missing file fails with a message naming it.
    assertTrue(e.getMessage().contains("no file missing.txt"), e.getMessage());

    ps.saveApp();
    // The save lands in the app copy under the test folder, written with a links section.
    assertTrue(Files.readString(new File(dir, "kitchen.sax").toPath()).contains("<links>"), "saved as the device writes it");
    // The session still answers after the device restarts.
    ps.restart();
    assertEquals("stub-kitchen-1.0.0", ps.getVersionInfo().platformId);
    ps.close();
  }

  @Test
  public void sessionsRefused() throws Exception
  {
    // credentials other than the device's own are not taken
    BSedonaDevice wb = workbenchSide("kitchen");
    assertThrows(UnsupportedOperationException.class, () -> wb.openPlatformSession(new BUsernameAndPassword("admin", "wrong")));

    BSedonaDevice absent = ts.add("absent", "127.0.0.43");
    // No device runs at this address, so the ping marks it down and a platform session is refused
    // with a message saying so.
    absent.ping();
    IllegalStateException e = assertThrows(IllegalStateException.class, () -> workbenchSide("absent").openPlatformSession(null));
    assertTrue(e.getMessage().contains("down"), e.getMessage());
  }

  @Test
  public void sedonaEnvOfTheStation() throws Exception
  {
    SedonaEnv env = workbenchSide("kitchen").getSedonaEnv();
    assertTrue(env instanceof FoxSedonaEnv);
    // The kit names come back in this order.
    assertArrayEquals(new String[] { "control", "datetime", "sox", "sys" }, env.kitDb().kits());
    // The sys kit's checksum matches the one the network's manifest list reports.
    assertEquals(0x46e1075f, env.kitDb().list("sys")[0].checksum());
    assertEquals("sys-46e1075f", env.manifestDb().extractManifest(KitPart.parse("sys-46e1075f")).part().key);
    // Unknown checksums and platform ids give null rather than an exception.
    assertNull(env.manifestDb().extractManifest(KitPart.parse("sys-00000001")));
    assertEquals("stub-kitchen-1.0.0", env.platformDb().getPlatformManifest("stub-kitchen-1.0.0").id);
    assertNull(env.platformDb().getPlatformManifest("stub-none"));
  }
}
