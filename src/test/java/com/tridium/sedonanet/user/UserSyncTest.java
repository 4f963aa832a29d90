/*
 * Checks that users and roles defined on the station's user management service reach two Sedona
 * devices through each device's users ext, and that later edits, renames and deletions follow. One
 * TestStation, both devices and both exts are built once in start() and shared by every test, so
 * roles and users made in one test stay for the rest. Each test changes the service or an ext,
 * then polls the device side with waitUntil, because syncing runs as a delayed task. A Sox login
 * through canLogIn confirms the result.
 */
package com.tridium.sedonanet.user;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.nsedona.sox.NSoxSocket;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.TestStation;
import com.tridium.util.BRetryableAction;

import java.io.File;
import java.net.InetAddress;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.sys.BRelTime;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sedona.sox.SoxClient;
import sedonadevice.SedonaDevice;

/** Sedona users and roles synced to two device stand-ins by each device's users ext */
public class UserSyncTest
{
  @TempDir static File dir;
  static TestStation ts;
  static SedonaDevice kitchen, office;
  /**
   * The station's components for those same addresses: dev1 pairs with kitchen and dev2 with
   * office.
   */
  static BSedonaDevice dev1, dev2;
  static BSedonaUserManagementService mgmt;
  static BSedonaUsersExt ext1, ext2;

  @BeforeAll
  static void start() throws Exception
  {
    // Both devices are opened before their components are added and the station is started, and
    // the exts are looked up only after start and serviceStarted.
    ts = new TestStation(dir);
    kitchen = ts.open("127.0.0.50", "kitchen.sax");
    office = ts.open("127.0.0.51", "office.sax");
    dev1 = ts.add("kitchen", "127.0.0.50");
    dev2 = ts.add("office", "127.0.0.51");
    mgmt = (BSedonaUserManagementService)ts.station.get("SedonaUserManagementService");
    ts.start();
    mgmt.serviceStarted();  // as the host does after the licence check
    ext1 = ext(dev1);
    ext2 = ext(dev2);
  }

  @AfterAll
  static void stop() { ts.stop(); }

  /** The device's users mix-in, its sync scheduled a moment after an event */
  static BSedonaUsersExt ext(BSedonaDevice d)
  {
    // Takes the first users ext child; a device without one fails here with an index error.
    BSedonaUsersExt ext = (BSedonaUsersExt)d.getChildren(BSedonaUsersExt.class)[0];
    // A 100 ms delay keeps each wait after a change short.
    ext.getSyncTask().setDelay(BRelTime.make(100));
    return ext;
  }

  static void waitUntil(BooleanSupplier c) throws Exception
  {
    // Polls at most 200 times, 50 ms apart, so about 10 s; the final assert checks once more, so a
    // timeout fails the test.
    for (int i = 0; i < 200 && !c.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(c.getAsBoolean());
  }

  static boolean canLogIn(String ip, String user, String pw) throws Exception
  {
    // 1876 is the standard Sox port; any exception from connect counts as a refused login, and the
    // client is closed in both cases.
    SoxClient c = NSoxSocket.getDefault().makeSoxClient(InetAddress.getByName(ip), 1876, user, pw);
    try { c.connect(); return true; }
    catch (Exception e) { return false; }
    finally { c.close(); }
  }

  static BSedonaRole role(String name, int perm)
  {
    BSedonaRole r = new BSedonaRole();
    r.setPermissions(perm);
    mgmt.getRoleService().add(name, r);
    return r;
  }

  static void user(String name, String pw, String role)
  {
    BSedonaUser u = new BSedonaUser();
    u.setPassword(BPassword.make(pw));
    mgmt.getUserService().add(name, u);
    // The role is mapped on each ext separately, by user name.
    ext1.setRoles(name, Set.of(role));
    ext2.setRoles(name, Set.of(role));
  }

  @Test
  public void syncedUserLogsInUntilDeleted() throws Exception
  {
    role("oper", 3);
    user("alice", "secret", "oper");
    // perm is read back as text, so "3" matches role oper's permissions of 3.
    waitUntil(() -> kitchen.get("service/users/alice", "perm").equals("3") && office.get("service/users/alice", "perm").equals("3"));
    assertTrue(canLogIn("127.0.0.50", "alice", "secret"));
    assertTrue(canLogIn("127.0.0.51", "alice", "secret"));
    // An empty perm means the user is absent from the device.
    assertEquals("", kitchen.get("service/users/guest", "perm"), "users not mapped to the device are removed");
    assertTrue(canLogIn("127.0.0.50", "admin", "pw"), "the device's superuser is kept");

    mgmt.getUserService().remove("alice");
    waitUntil(() -> kitchen.get("service/users/alice", "perm").isEmpty() && office.get("service/users/alice", "perm").isEmpty());
    assertFalse(canLogIn("127.0.0.50", "alice", "secret"));
  }

  @Test
  public void roleChangesAndRenamesReachTheDevices() throws Exception
  {
    BSedonaRole r = role("viewer", 1);
    user("bob", "pw2", "viewer");
    waitUntil(() -> kitchen.get("service/users/bob", "perm").equals("1"));

    // Only the role object changes; the wait shows both devices pick up 7 without further calls.
    r.setPermissions(7);
    waitUntil(() -> kitchen.get("service/users/bob", "perm").equals("7") && office.get("service/users/bob", "perm").equals("7"));

    mgmt.getRoleService().rename(r.getPropertyInParent(), "watcher");
    // Checked without waiting: the role rename updates the ext's mapping at once.
    assertEquals(Set.of("watcher"), ext1.getRoles("bob"));

    BSedonaUserService us = mgmt.getUserService();
    us.rename(us.getProperty("bob"), "robert");
    // The rename removes bob from the devices and creates robert with the same role and password.
    waitUntil(() -> kitchen.get("service/users/bob", "perm").isEmpty() && office.get("service/users/robert", "perm").equals("7"));
    assertTrue(canLogIn("127.0.0.51", "robert", "pw2"));
    assertFalse(canLogIn("127.0.0.51", "bob", "pw2"));
    assertThrows(RuntimeException.class, () -> us.rename(us.getProperty("robert"), "robert-1"), "not a Sedona name");
  }

  @Test
  public void offlineDeviceFaultsTheTaskUntilItReturns() throws Exception
  {
    BSedonaDevice d = ts.add("hall", "127.0.0.52");
    try
    {
      BSedonaUsersExt ext = ext(d);
      BUserSyncTask task = ext.getSyncTask();
      // Runs the sync directly instead of waiting for its scheduled delay.
      task.doExecute();
      assertTrue(((BStatus)task.get(BRetryableAction.status)).isFault());
      assertTrue(task.getString(BRetryableAction.faultCause).contains("Session"), task.getString(BRetryableAction.faultCause));
      d.ping();
      assertTrue(ext.getStatus().isDown(), "the ext follows its device");

      // back online: the ext becomes operational and syncs
      SedonaDevice hall = ts.open("127.0.0.52", "office.sax");
      // A device is now open at that address, so this ping brings it back; removing guest shows a
      // full sync ran.
      d.ping();
      waitUntil(() -> ((BStatus)task.get(BRetryableAction.status)).isOk() && hall.get("service/users/guest", "perm").isEmpty());
    }
    finally { ts.net.remove(d); }
  }
}
