package com.tridium.sedonanet.ui.user;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.nsedona.ui.user.BGroupPermissionsFE;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.TestStation;
import com.tridium.sedonanet.user.BSedonaUserManagementService;
import com.tridium.sedonanet.user.BSedonaUsersExt;
import com.tridium.sedonanet.user.BUserSyncTask;
import com.tridium.workbench.fieldeditors.BDefaultSimpleFE;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.baja.agent.AgentInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.view.BWbView;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sedonadevice.SedonaDevice;

/** The Sedona user views, driven as a user's clicks drive them */
public class UserViewsTest
{
  /**
   * Static, so all tests share one station and its services. Users and roles added by one test
   * stay for the next.
   */
  @TempDir static File dir;
  static TestStation ts;
  static SedonaDevice kitchen;
  static BSedonaDevice dev1, dev2;
  static BSedonaUserManagementService mgmt;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    kitchen = ts.open("127.0.0.53", "kitchen.sax");
    ts.open("127.0.0.54", "office.sax");
    dev1 = ts.add("kitchen", "127.0.0.53");
    dev2 = ts.add("office", "127.0.0.54");
    mgmt = (BSedonaUserManagementService)ts.station.get("SedonaUserManagementService");
    ts.start();
    mgmt.serviceStarted();  // as the host does after the licence check
    // With a 100 ms sync delay, a change reaches the devices well within the 10 s of await.
    for (BSedonaDevice d : new BSedonaDevice[] { dev1, dev2 })
      ((BSedonaUsersExt)d.getChildren(BSedonaUsersExt.class)[0]).getSyncTask().setDelay(BRelTime.make(100));
  }

  @AfterAll
  static void stop() { ts.stop(); }

  static void await(String what, BooleanSupplier cond) throws Exception
  {
    // Polls up to 200 × 50 ms = 10 s, then asserts once more with the message.
    for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(cond.getAsBoolean(), what);
  }

  /** The widgets of the class under w */
  static <T> List<T> find(BWidget w, Class<T> c)
  {
    List<T> acc = new ArrayList<>();
    // Depth first, with the widget ahead of its children, so get(0) is the first in that order.
    if (c.isInstance(w)) acc.add(c.cast(w));
    for (Object k : w.getChildren(BWidget.class)) acc.addAll(find((BWidget)k, c));
    return acc;
  }

  /** The view of the class the registry puts on the component, opened in a shell as Workbench opens it */
  static <T extends BWbView> T open(BComponent c, Class<T> view) throws Exception
  {
    // The first agent whose type is the view class or a subclass of it wins.
    for (AgentInfo a : c.getAgents(null).list())
      if (view.isAssignableFrom(a.getAgentType().getType().getTypeClass()))
      {
        T v = view.cast(a.getInstance());
        new BNiagaraWbShell().add("view", v);
        ((javax.baja.workbench.view.BWbComponentView)v).loadValue(c);
        return v;
      }
    throw new AssertionError("no " + view.getSimpleName() + " on " + c.getType());
  }

  /** New in a manager: the dialog's name field and the other editors filled */
  static void newRow(BAbstractManager mgr, String name, String... fields) throws Exception
  {
    BDialog.answer(d -> {
      List<BDefaultSimpleFE> fes = find(d, BDefaultSimpleFE.class);
      // The first simple editor is taken as the name field. The rest take fields in order, and
      // extra fields are ignored.
      fes.get(0).getField().setText(name);
      for (int i = 0; i < fields.length && i + 1 < fes.size(); i++) fes.get(i + 1).getField().setText(fields[i]);
      List<BGroupPermissionsFE> perms = find(d, BGroupPermissionsFE.class);
      // A permissions editor also gets fields[0]. So at least one field is required when the
      // dialog has one, and for a role the first field is its permissions text.
      if (!perms.isEmpty()) perms.get(0).getField().setText(fields[0]);
      return "OK";
    });
    mgr.getController().newCommand.invoke();
  }

  /** Select the rows of the tree table whose first cell is one of the texts */
  static void select(BUserTable t, String... texts)
  {
    t.getSelection().deselectAll();
    for (int r = 0; r < t.getTreeTableModel().getRowCount(); r++)
      for (String s : texts)
        if (s.equals(t.getTreeTableModel().rowToNode(r).getValueAt(0))) t.getSelection().select(r);
  }

  @Test
  public void addMapSyncAndShowAUser() throws Exception
  {
    // a role and a user, each made with New in its manager
    BSedonaRoleManager roles = open(mgmt.getRoleService(), BSedonaRoleManager.class);
    // Four hex bytes, lowest first: 03 00 00 00 gives 3, as asserted below.
    newRow(roles, "oper", "03 00 00 00");
    assertEquals(3, mgmt.getRoleService().getSedonaRole("oper").getPermissions());
    // The row is looked up by the role object rather than by position.
    int oper = java.util.Arrays.asList(roles.getModel().getRows()).indexOf(mgmt.getRoleService().getSedonaRole("oper"));
    assertEquals("03 00 00 00", roles.getModel().getValueAt(oper, 1));
    BSedonaUserManager users = open(mgmt.getUserService(), BSedonaUserManager.class);
    newRow(users, "alice", "secret");
    assertEquals("secret", mgmt.getUserService().getSedonaUser("alice").getPassword().getString());

    // the kitchen's users: Add Users maps alice to oper in the role mapper; the superuser row stays
    BSedonaDeviceUserManager dum = open(ts.net, BSedonaDeviceUserManager.class);
    select(dum.table, "kitchen");
    // Pairs are user, role. admin's cell is clicked too, yet admin is asserted unmapped after the
    // save.
    map("admin", "oper", "alice", "oper");  // admin, the device's superuser, stays unmapped
    // The first toolbar button is Add Users, for the selected device.
    find(dum.getViewToolBar(), javax.baja.ui.BButton.class).get(0).press();
    StringBuilder shown = new StringBuilder();
    dum.print(shown, "");
    // The print puts kitchen and its new child alice on rows of their own, with empty cells after
    // them.
    assertTrue(shown.toString().contains("* kitchen |  | \n") && shown.toString().contains("-   alice |  | \n"), shown.toString());
    // Save writes the mapping into the kitchen's users ext, which is read back just below.
    dum.getWbShell().getSaveCommand().invoke();
    BSedonaUsersExt ext1 = (BSedonaUsersExt)dev1.getChildren(BSedonaUsersExt.class)[0];
    assertEquals(Set.of("oper"), ext1.getRoles("alice"));
    assertNull(ext1.getRoles("admin"));

    // the sync manager starts the kitchen's sync and shows its state
    BUserSyncManager sync = open(ts.net, BUserSyncManager.class);
    assertEquals(2, sync.getModel().getRowCount());
    BComponent[] tasks = sync.getModel().getRows();
    // The order of the two tasks is not assumed. A task's parent is the users ext, and its parent
    // is the device.
    int row = tasks[0].getParent().getParent() == dev1 ? 0 : 1;
    assertEquals("kitchen", sync.getModel().getValueAt(row, 0));
    sync.getModel().getTable().getSelection().select(row);
    BUserSyncManager.Controller c = (BUserSyncManager.Controller)sync.getController();
    ((javax.baja.ui.Command)c.getCommands()[1]).invoke();
    // Permission 3 is oper's, so alice reached the device with her mapped role.
    await("alice reaches the kitchen", () -> kitchen.get("service/users/alice", "perm").equals("3"));
    await("the task shows ok", () -> sync.getModel().getValueAt(row, 1).toString().equals("{ok}"));
    assertEquals("", sync.getModel().getValueAt(row, 2));

    // opened again, the view reads the mapping back from the kitchen's users ext
    dum = open(ts.net, BSedonaDeviceUserManager.class);
    select(dum.table, "alice");
    BUserTable.UserNode alice = dum.table.getUserSelection().getSelectedUsers()[0];
    assertEquals("kitchen", alice.ext().getValueAt(0));
    // Expanded so alice's role rows join the table and oper can be selected.
    alice.setExpanded(true);  // a click on its expander
    select(dum.table, "oper");
    // Only one oper row exists, the one under alice.
    assertEquals(1, dum.table.getUserSelection().getRowCount());
    assertEquals("03 00 00 00", dum.table.getTreeTableModel().rowToNode(dum.table.getSelection().getRows()[0]).getValueAt(1));
  }

  /** Answer the role mapper: a click on each user's cell of the role (user, role, user, role ...) */
  static void map(String... userRoles)
  {
    BDialog.answer(d -> {
      BTable t = find(d, BTable.class).get(0);
      for (int i = 0; i < userRoles.length; i += 2)
        for (int r = 0; r < t.getModel().getRowCount(); r++)
          for (int c = 1; c < t.getModel().getColumnCount(); c++)
            if (t.getModel().getValueAt(r, 0).equals(userRoles[i]) && t.getModel().getColumnName(c).equals(userRoles[i+1])) t.clickCell(r, c);
      return "OK";
    });
  }

  @Test
  public void rulesOfTheViews() throws Exception
  {
    BSedonaUserManager users = open(mgmt.getUserService(), BSedonaUserManager.class);
    // The hyphen makes the name invalid, and no user is created.
    assertThrows(IllegalArgumentException.class, () -> newRow(users, "robert-1", "pw"), "not a Sedona name");
    assertNull(mgmt.getUserService().getSedonaUser("robert-1"));

    // bob mapped to viewer on the office, then left without roles: the save refuses it
    mgmt.getRoleService().add("viewer", new com.tridium.sedonanet.user.BSedonaRole());
    mgmt.getUserService().add("bob", new com.tridium.sedonanet.user.BSedonaUser());
    BSedonaDeviceUserManager dum = open(ts.net, BSedonaDeviceUserManager.class);
    List<javax.baja.ui.BButton> tools = find(dum.getViewToolBar(), javax.baja.ui.BButton.class);
    select(dum.table, "office");
    // Add Users maps bob to viewer on the office.
    map("bob", "viewer");
    tools.get(0).press();
    select(dum.table, "bob");
    // Clicking bob's viewer cell again in Modify Roles takes the role away and leaves bob with
    // none.
    map("bob", "viewer");
    tools.get(1).press();  // Modify Roles
    // The save is refused, and the ext holds no roles for bob.
    assertThrows(CannotSaveException.class, () -> dum.getWbShell().getSaveCommand().invoke());
    BSedonaUsersExt ext2 = (BSedonaUsersExt)dev2.getChildren(BSedonaUsersExt.class)[0];
    assertNull(ext2.getRoles("bob"));

    // deleted from the table, the configuration saves again
    select(dum.table, "bob");
    ((BNiagaraWbShell)dum.getWbShell()).commands.delete.invoke();
    // After the delete there is no bob row left to select.
    select(dum.table, "bob");
    assertEquals(0, dum.table.getSelection().getRowCount());
    // The save now goes through, and bob stays unmapped.
    dum.getWbShell().getSaveCommand().invoke();
    assertNull(ext2.getRoles("bob"));
  }

  @Test
  public void roleGoneFromTheRoleService() throws Exception
  {
    // the office's users ext still maps carol to a role the role service no longer holds
    mgmt.getUserService().add("carol", new com.tridium.sedonanet.user.BSedonaUser());
    BSedonaUsersExt ext2 = (BSedonaUsersExt)dev2.getChildren(BSedonaUsersExt.class)[0];
    // Set on the ext directly, with no role named gone in the role service.
    ext2.setRoles("carol", Set.of("gone"));
    try
    {
      BSedonaDeviceUserManager dum = open(ts.net, BSedonaDeviceUserManager.class);
      assertThrows(CannotSaveException.class, () -> dum.getWbShell().getSaveCommand().invoke());
      // Expanded so the nested row carrying the message is included in the print.
      dum.table.expandToDepth(4);
      StringBuilder shown = new StringBuilder();
      dum.print(shown, "");
      assertTrue(shown.toString().contains("gone is no longer in the role service"), shown.toString());
    }
    finally
    {
      // Cleared in finally so the shared station does not keep the stale mapping for later tests.
      ext2.setRoles("carol", Set.of());
    }
  }
}
