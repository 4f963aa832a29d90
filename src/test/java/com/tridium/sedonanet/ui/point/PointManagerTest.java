/*
 * Opens the Sedona Point Manager on a test device's points, served by one kitchen app, and drives
 * discovery, Add, Associate and the comm type editor as a user would. discover queues a dialog
 * answer that picks the discovery type, invokes Discover and waits for the job, and select picks
 * slot rows by their default proxy names. The tests then check the proxy points, their values or
 * the job state. The station and device are shared, so points added in one test remain for later
 * ones.
 */
package com.tridium.sedonanet.ui.point;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.TestStation;
import com.tridium.sedonanet.driver.point.BSedonaPointComm;
import com.tridium.sedonanet.driver.point.BSedonaPointEntry;
import com.tridium.sedonanet.driver.point.BSedonaProxyExt;
import com.tridium.workbench.fieldeditors.BFrozenEnumFE;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.MgrLearn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Sedona Point Manager on a device's points, driven as a user's clicks drive it */
public class PointManagerTest
{
  @TempDir static File dir;
  static TestStation ts;
  static BSedonaDevice dev;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    ts.open("127.0.0.32", "kitchen.sax");
    dev = ts.add("kitchen", "127.0.0.32");
    ts.start();
    dev.ping();
  }

  @AfterAll
  static void stop() { ts.stop(); }

  static void await(String what, BooleanSupplier cond) throws Exception
  {
    // Polls every 50 ms, up to 200 times, then asserts once more so a timeout fails with the given
    // text.
    for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(cond.getAsBoolean(), what);
  }

  /** A point manager open on the device's points */
  static BSedonaPointManager open(BSedonaDevice d)
  {
    // The first agent the registry lists for the points folder is taken as the point manager, and
    // the shell gives it Workbench context.
    BSedonaPointManager mgr = (BSedonaPointManager)d.getPoints().getAgents(null).get(0).getInstance();
    new BNiagaraWbShell().add("view", mgr);
    mgr.loadValue(d.getPoints());
    return mgr;
  }

  /** Discover with the dialog answered by the discovery type picked, then OK; the learn once the job ends */
  static MgrLearn discover(BSedonaPointManager mgr, String type) throws Exception
  {
    // In the dialog's frozen-enum editor, the answer selects the dropdown item equal to type; if
    // no item is equal, the dropdown keeps its default when OK is pressed.
    BDialog.answer(d -> {
      BFrozenEnumFE fe = (BFrozenEnumFE)find(d, BFrozenEnumFE.class);
      for (int i = 0; i < fe.getDropDown().getList().getItemCount(); i++)
        if (fe.getDropDown().getList().getItem(i).equals(type)) fe.getDropDown().setSelectedIndex(i);
      return "OK";
    });
    mgr.getController().discover.invoke();
    MgrLearn learn = mgr.getLearn();
    // If there is no job, discovery did not start; otherwise this waits until the job leaves the
    // running state and then pauses so the learn table can fill.
    if (learn.getJob() != null) await("discovery ends", () -> !learn.getJob().getJobState().isRunning());
    Thread.sleep(100);
    return learn;
  }

  static BWidget find(BWidget w, Class c)
  {
    // Depth-first search that returns the widget itself if it matches, else the first match among
    // its children, else null.
    if (c.isInstance(w)) return w;
    for (Object k : w.getChildren(BWidget.class))
      if (find((BWidget)k, c) != null) return find((BWidget)k, c);
    return null;
  }

  /** Select the learn rows of the slots "component.slot" */
  static void select(MgrLearn learn, String... names)
  {
    Object[] rows = learn.getRowObjects();
    for (int i = 0; i < rows.length; i++)
      for (String n : names)
        if (!((BSedonaPointEntry)rows[i]).isComponentEntry() && ((BSedonaPointEntry)rows[i]).getDefaultProxyName().equals(n))
          learn.getTable().getSelection().select(i, true);
  }

  @Test
  public void discoverAddsPointsThatReadTheDevice() throws Exception
  {
    BSedonaPointManager mgr = open(dev);
    MgrLearn learn = discover(mgr, "online");
    StringBuilder out = new StringBuilder();
    learn.getTable().print(out, "");
    // The learn table's printout must show temp's out slot with an address that begins 13.
    assertTrue(out.toString().contains("    temp | out | 13."), out.toString());
    select(learn, "fan.out", "temp.out");
    mgr.getController().add.invoke();
    // The added points are named after their proxy names, with the dot escaped as $2e.
    BBooleanPoint fan = (BBooleanPoint)dev.getPoints().get("fan$2eout");
    BNumericPoint temp = (BNumericPoint)dev.getPoints().get("temp$2eout");
    // The proxy ext holds the address shown in the learn row.
    assertEquals("13.1", ((BSedonaProxyExt)temp.getProxyExt()).getAddress());
    mgr.getModel().getTable().print(new StringBuilder(), "");  // the table shows the new points
    // Polls until the device's values arrive: fan's out true and temp's out 21.5.
    await("values read", () -> ((BStatusBoolean)fan.getOutStatusValue()).getValue() && ((BStatusNumeric)temp.getOutStatusValue()).getValue() == 21.5);
  }

  @Test
  public void offlineDiscoveryReadsTheAssociatedApp() throws Exception
  {
    BSedonaPointManager mgr = open(dev);
    // Associate stores a copy of kitchen.sax as the device's app file, which fromApp discovery
    // reads instead of the device.
    BDialog.answer("file:" + ts.copy("kitchen.sax").getAbsolutePath());
    ((SedonaPointController)mgr.getController()).associate.invoke();
    MgrLearn learn = discover(mgr, "fromApp");
    select(learn, "temp.out");
    assertEquals(1, learn.getTable().getSelectedObjects().length);

    // With the app file pointing at a file that does not exist, the fromApp job ends in the failed
    // state.
    dev.setAppFile(BOrd.make("file:^sedona/missing.sax"));
    learn = discover(mgr, "fromApp");
    assertEquals("failed", learn.getJob().getJobState().toString());
  }

  @Test
  public void wrongPasswordFailsOnlineDiscovery() throws Exception
  {
    // A second device on the same app with a wrong password; online discovery must print its
    // failure, which is captured from System.out.
    BSedonaDevice wrong = ts.add("wrong", "127.0.0.32");
    wrong.setCredentials(new BUsernameAndPassword("admin", "wrong"));
    PrintStream was = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    System.setOut(new PrintStream(shown, true));
    try { discover(open(wrong), "online"); }
    finally { System.setOut(was); }
    assertTrue(shown.toString().contains("Point discovery failed"), shown.toString());
  }

  @Test
  public void commTypeEditorSkipsChopan() throws Exception
  {
    // makeFor picks BCommTypeFE for a point comm value; its combo lists two choices, and choosing
    // index 0 marks the editor modified and saves soxEvent in place of soxPolled.
    BWbFieldEditor fe = BWbFieldEditor.makeFor(BSedonaPointComm.soxPolled);
    assertTrue(fe instanceof BCommTypeFE);
    fe.loadValue(BSedonaPointComm.soxPolled);
    BCommTypeFE ct = (BCommTypeFE)fe;
    assertEquals(2, ct.combo.getList().getItemCount());
    ct.combo.setSelectedIndex(0);
    assertTrue(fe.isModified());
    assertEquals(BSedonaPointComm.soxEvent, fe.saveValue());
  }
}
