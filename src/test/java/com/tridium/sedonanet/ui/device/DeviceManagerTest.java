/*
 * Opens the Sedona Device Manager on a test station's network, as Workbench would, and drives it
 * with queued dialog answers and controller commands. discover fills the discovery config dialog
 * for a loopback scan on one port and waits until the learn roots are set. selectLearned and
 * select pick rows in the learn table and in the manager's table. The tests then invoke Add,
 * Match, Associate and a device menu item and check the devices' state. The station, its two apps
 * and the manager are shared by the tests, so devices added in one test remain for the others.
 */
package com.tridium.sedonanet.ui.device;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.BSedonaLearnDeviceEntry;
import com.tridium.sedonanet.driver.TestStation;
import com.tridium.workbench.fieldeditors.BDefaultSimpleFE;
import com.tridium.workbench.fieldeditors.BUsernameAndPasswordFE;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.File;
import java.util.function.BooleanSupplier;

import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BWidget;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Sedona Device Manager, driven as a user's clicks drive it */
public class DeviceManagerTest
{
  @TempDir static File dir;
  static TestStation ts;
  /**
   * One shell for the class, so the last test can read the shell's active ord after a menu
   * command.
   */
  static BNiagaraWbShell shell = new BNiagaraWbShell();
  static BSedonaDeviceManager mgr;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    // Two apps served on loopback addresses are what discovery should find; the network holds no
    // devices for them until Add.
    ts.open("127.0.0.30", "kitchen.sax");
    ts.open("127.0.0.31", "office.sax");
    ts.start();
    // the view the registry puts on the network, as Workbench opens it
    mgr = (BSedonaDeviceManager)ts.net.getAgents(null).get(0).getInstance();
    shell.add("view", mgr);
    mgr.loadValue(ts.net);
  }

  @AfterAll
  static void stop() { ts.stop(); }

  static void await(String what, BooleanSupplier cond) throws Exception
  {
    // Polls every 50 ms, up to 200 times or about ten seconds, then asserts once more so a timeout
    // fails with the given text.
    for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(cond.getAsBoolean(), what);
  }

  /** The widgets of the class under w */
  static <T> java.util.List<T> find(BWidget w, Class<T> c, java.util.List<T> acc)
  {
    // Adds each match depth-first, the widget before its children, into acc and returns acc, so a
    // caller can pass a fresh list inline.
    if (c.isInstance(w)) acc.add(c.cast(w));
    for (Object k : w.getChildren(BWidget.class)) find((BWidget)k, c, acc);
    return acc;
  }

  /** Discover on the loopback interface at the port, as the config dialog is filled; the job's end */
  static void discover(String port) throws Exception
  {
    // Queued before Discover opens the dialog: it selects the radio button whose text names the
    // loopback interface, then fills the first two simple field editors, in dialog order, with 1
    // and the port.
    BDialog.answer(d -> {
      for (BRadioButton rb : find(d, BRadioButton.class, new java.util.ArrayList<>()))
        if (rb.getText().contains("127.0.0.1")) rb.setSelected(true);
      java.util.List<BDefaultSimpleFE> fes = find(d, BDefaultSimpleFE.class, new java.util.ArrayList<>());
      fes.get(0).getField().setText("1");
      fes.get(1).getField().setText(port);
      return "OK";
    });
    MgrLearn learn = mgr.getLearn();
    // Clearing the roots first keeps a value left from an earlier run from ending the wait below
    // early.
    learn.updateRoots(null);
    mgr.getController().discover.invoke();
    assertNotNull(learn.getJob());
    await("discovery ends", () -> learn.getRoots() != null);
  }

  /** Select the learn rows of the addresses */
  static void selectLearned(String... ips)
  {
    MgrLearn learn = mgr.getLearn();
    // Clears the selection first, so rows selected by an earlier call do not stay selected; then
    // each row whose learned IP is in ips is added.
    learn.getTable().getSelection().deselectAll();
    Object[] rows = learn.getRowObjects();
    for (int i = 0; i < rows.length; i++)
      for (String ip : ips)
        if (((BSedonaLearnDeviceEntry)rows[i]).getAddress().getIp().equals(ip)) learn.getTable().getSelection().select(i, true);
  }

  /** Select the component's row alone */
  static void select(BComponent c)
  {
    mgr.getModel().getTable().getSelection().deselectAll();
    BComponent[] rows = mgr.getModel().getRows();
    // Matches by identity, so only the row of that exact component is selected.
    for (int i = 0; i < rows.length; i++) if (rows[i] == c) mgr.getModel().getTable().getSelection().select(i, true);
  }

  @Test
  public void discoverAddsAndMatchesDevices() throws Exception
  {
    // A device on an address that no app serves, kept so Match can later give it a discovered
    // address.
    BSedonaDevice spare = ts.add("spare", "127.0.0.39");
    // Both apps must answer on this port, as the count of two selected rows below requires.
    discover("1876");
    selectLearned("127.0.0.30", "127.0.0.31");
    assertEquals(2, mgr.getLearn().getTable().getSelectedObjects().length);
    // the sample apps' password, typed into the Add dialog's credentials editor
    BDialog.answer(d -> {
      find(d, BUsernameAndPasswordFE.class, new java.util.ArrayList<>()).get(0).getPasswordField().setText("pw");
      return "OK";
    });
    // Add makes one device per selected row; the loop finds them by the dev prefix of their names.
    mgr.getController().add.invoke();
    String added = "";
    for (BSedonaDevice d : (BSedonaDevice[])ts.net.getChildren(BSedonaDevice.class))
      if (d.getName().startsWith("dev"))
      {
        // The ping shows the added device reaches its app with the typed password; the fault cause
        // becomes the failure text.
        d.ping();
        assertTrue(d.getStatus().isOk(), d.getName() + " " + d.getFaultCause());
        select(d);  // its Name cell shows the slot name unescaped
        // Column 0 of the selected row shows dev, a space, and the device's IP.
        assertEquals("dev " + d.getAddress().getIp(), mgr.getModel().getValueAt(mgr.getModel().getTable().getSelection().getRow(), 0));
        added += d.getAddress().getIp() + " ";
      }
    assertTrue(added.contains("127.0.0.30") && added.contains("127.0.0.31"), added);

    selectLearned("127.0.0.31");
    select(spare);
    MgrController c = mgr.getController();
    assertTrue(c.match.isEnabled());
    // With one learned row and one existing device selected, Match copies the learned address onto
    // the spare device.
    c.match.invoke();
    assertEquals("127.0.0.31", spare.getAddress().getIp());
    StringBuilder out = new StringBuilder();
    mgr.print(out, "");
    assertTrue(out.toString().contains("[existing] "), out.toString());
  }

  @Test
  public void discoveryAnsweredByNoneListsNothing() throws Exception
  {
    // No app answers on this port, so the job ends with an empty learn table.
    discover("18799");
    assertEquals(0, mgr.getLearn().getRowCount());
  }

  @Test
  public void associateAndMenuRunOnTheSelectedDevice() throws Exception
  {
    // A second device on the kitchen app's address, named assoc so the path of its app file can be
    // predicted.
    BSedonaDevice d = ts.add("assoc", "127.0.0.30");
    select(d);
    // The file dialog is answered with a copy of kitchen.sax; Associate stores it under the
    // device's own folder in the station's sedona store, as the expected ord shows.
    BDialog.answer("file:" + ts.copy("kitchen.sax").getAbsolutePath());
    ((SedonaBaseDeviceController)mgr.getController()).associate.invoke();
    assertEquals("file:^sedona/store/SedonaNetwork/assoc/apps/kitchen.sax", d.getAppFile().toString());

    // Builds the device menu straight from the agent, then invokes the item labelled Open Sox
    // Gateway, which must make the gateway's nav ord the shell's active ord.
    BMenu menu = BSedonaDeviceMenuAgent.INSTANCE.doMakeMenu(mgr, d, null);
    for (BMenuItem item : find(menu, BMenuItem.class, new java.util.ArrayList<>()))
      if (item.getCommand() != null && item.getCommand().getLabel().equals("Open Sox Gateway")) item.getCommand().invoke();
    assertEquals(d.getSoxGateway().getNavOrd(), shell.getActiveOrd());
  }
}
