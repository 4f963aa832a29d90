/*
 * Starts one test station serving two Sedona apps, registers one of them as a device, and drives
 * the CHoPAN managers on that device's gateway through their controller commands. Each test walks
 * from the gateway's virtual space down to the chopan network, opens the first agent the registry
 * offers on a virtual component as a shell view, runs Discover and waits for its job, then selects
 * rows and invokes Add or Delete. The tests share the station and the chopan app, so what one test
 * writes on the device is still there in later tests. Results are read back from the running app
 * and from its saved file.
 */
package com.tridium.sedonanet.ui.chopan;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sedonanet.chopan.BChopanServer;
import com.tridium.sedonanet.chopan.virtual.BChopanRoot;
import com.tridium.sedonanet.chopan.virtual.BChopanVirtualGateway;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanComponent;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanDevice;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanNetwork;
import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.TestStation;
import com.tridium.sedonanet.driver.point.BSedonaPointEntry;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.baja.control.BNumericWritable;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.tree.TreeNode;
import javax.baja.util.BFolder;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.nav.tree.BNavTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sedonadevice.SedonaDevice;

/** The CHoPAN Device and Point Managers on a device's CHoPAN gateway, driven as a user's clicks drive them */
public class ChopanManagerTest
{
  /**
   * JUnit fills this static temp dir before start runs; the station and the apps' files live under
   * it, including the chopan.sax read after a save.
   */
  @TempDir static File dir;
  static TestStation ts;
  /**
   * The running chopan app, queried by component path and slot name to see what the managers wrote
   * on the device.
   */
  static SedonaDevice chopan;
  /**
   * The station's device for the chopan app; its CHoPAN gateway is the starting point of every
   * test here.
   */
  static BSedonaDevice dev;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    // A Points folder holding one writable point, so the point manager's station discovery has
    // something under Points to list.
    BFolder points = new BFolder();
    points.add("sp", new BNumericWritable());
    ts.station.add("Points", points);
    chopan = ts.open("127.0.0.66", "chopan.sax");
    // The kitchen app is the second server; the device manager test finds it by the text of its
    // learn row.
    ts.open("127.0.0.67", "kitchen.sax");
    dev = ts.add("chopan", "127.0.0.66");
    ts.add("kitchen", "127.0.0.67");
    ts.net.getChopanServer().setPort(1811);  // the port of the app's CHoPAN device "station"
    // Enabled after the port is set; the refusal test changes both and puts them back before it
    // ends.
    ts.net.getChopanServer().setEnabled(true);
    // The station starts only after the points, devices and CHoPAN server are configured.
    ts.start();
  }

  @AfterAll
  static void stop() { ts.stop(); }

  static BVirtualChopanNetwork network()
  {
    // Follows dev's chopanGateway slot to its virtual space root; the casts throw
    // ClassCastException if either object is of another type.
    BChopanRoot root = (BChopanRoot)((BChopanVirtualGateway)dev.get(BSedonaBaseDevice.chopanGateway)).getVirtualSpace().getRootComponent();
    // Each level of the virtual space is loaded before its child is looked up by name.
    root.loadSlots();
    BVirtualChopanNetwork net = (BVirtualChopanNetwork)root.get("chopan");
    net.loadSlots();
    return net;
  }

  /** The manager the registry puts on the virtual component, open on it */
  static BAbstractManager open(BVirtualChopanComponent c) throws Exception
  {
    c.loadSlots();
    // Takes the first agent the registry lists for the component, so the order of agents decides
    // which view is tested.
    BAbstractManager mgr = (BAbstractManager)c.getAgents(null).get(0).getInstance();
    // Placing the manager in a shell gives it the context its commands use, such as getWbShell in
    // the delete step.
    new BNiagaraWbShell().add("view", mgr);
    mgr.loadValue(c);
    return mgr;
  }

  static MgrLearn discover(BAbstractManager mgr) throws Exception
  {
    // Discover runs as a job; when discovery is refused no job is made, and the poll below stops
    // at once.
    mgr.getController().discover.invoke();
    MgrLearn learn = mgr.getLearn();
    // Polls at most 100 times at 50 ms, about five seconds, while a job exists and is still
    // running.
    for (int i = 0; i < 100 && learn.getJob() != null && learn.getJob().getJobState().isRunning(); i++) Thread.sleep(50);
    // A further pause lets the learn table take in the job's results after the job leaves the
    // running state.
    Thread.sleep(100);
    return learn;
  }

  static int row(MgrLearn learn, String text) throws Exception
  {
    // Compares column 0's text, trimmed, for an exact match; the first match wins, and a missing
    // row throws rather than returning -1.
    for (int i = 0; i < learn.getRowCount(); i++) if (learn.getValueAt(i, 0).toString().trim().equals(text)) return i;
    throw new Exception("no learn row " + text);
  }

  @Test
  public void deviceManagerDiscoversServersAndAddsOne() throws Exception
  {
    BAbstractManager mgr = open(network());
    MgrLearn learn = discover(mgr);
    learn.getTable().getSelection().select(row(learn, "kitchen"));
    // Add on the selected kitchen row writes an entry into the chopan app, so its kitchen
    // component now holds the kitchen server's address.
    mgr.getController().add.invoke();
    assertEquals("127.0.0.67", chopan.get("chopan/kitchen", "address"));
    mgr.deactivated();  // saves the app
    // The saved chopan.sax in the temp dir must hold the new address, which shows the save reached
    // the file.
    assertTrue(new String(Files.readAllBytes(new File(dir, "chopan.sax").toPath())).contains("127.0.0.67"));

    // the shell's Delete on its row in the manager's table removes it on the device
    BMgrTable table = mgr.getModel().getTable();
    // Searches the manager's own table of what the device holds, not the learn table, and selects
    // each row named kitchen.
    for (int i = 0; i < table.getComponentModel().getRowCount(); i++) if (table.getComponentAt(i).getName().equals("kitchen")) table.getSelection().select(i);
    ((BNiagaraWbShell)mgr.getWbShell()).commands.delete.invoke();
    // After the delete the app returns an empty string for that slot, which the test takes as the
    // entry being gone.
    assertEquals("", chopan.get("chopan/kitchen", "address"));
  }

  @Test
  public void pointManagerDiscoversStationPointsAndAddsOne() throws Exception
  {
    // The virtual device named station, served through the CHoPAN server port set in start, gets
    // the point manager.
    BAbstractManager mgr = open((BVirtualChopanDevice)network().get("station"));
    // Queued before Discover: the answer selects the Points node among the nav tree's root
    // children in the dialog Discover opens, then presses OK.
    BDialog.answer(d -> {
      BNavTree tree = (BNavTree)find(d, BNavTree.class);
      for (TreeNode n : tree.getRoot().getChildren()) if (n.toString().equals("Points")) tree.getSelection().select(n);
      return "OK";
    });
    MgrLearn learn = discover(mgr);
    Object[] rows = learn.getRowObjects();
    // Selects the rows whose property is out; the first selected entry is kept so its address can
    // be compared with the uri the device stores after Add.
    for (int i = 0; i < rows.length; i++)
      if ("out".equals(((BSedonaPointEntry)rows[i]).getPropName())) learn.getTable().getSelection().select(i);
    BSedonaPointEntry out = (BSedonaPointEntry)learn.getTable().getSelectedObjects()[0];
    mgr.getController().add.invoke();
    assertEquals(out.getAddress(), chopan.get("chopan/station/out", "uri"));

    // roomTemp's status 64 (OK) shows in the hex its statusCode facets ask for
    MgrModel model = mgr.getModel();
    // Looks the column up by its header rather than by a fixed index.
    int col = 0;
    while (!model.getColumnName(col).equals("statusCode")) col++;
    Object shown = null;
    // Takes the roomTemp row's cell; shown stays null if no row has that name, and the check below
    // then fails.
    for (int i = 0; i < model.getRowCount(); i++) if (model.getComponentAt(i).getName().equals("roomTemp")) shown = model.getValueAt(i, col);
    assertEquals("0x40", shown);

    // a right click on the table with no row selected
    mgr.getModel().getTable().getSelection().deselectAll();
    assertNotNull(mgr.getModel().getTable().popup());
  }

  @Test
  public void pointDiscoveryRefusedWhenTheStationServerCannotServeTheDevice() throws Exception
  {
    BChopanServer server = ts.net.getChopanServer();
    BAbstractManager mgr = open((BVirtualChopanDevice)network().get("station"));
    PrintStream out = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    // System.out is swapped for a buffer because the refusals are printed rather than thrown; the
    // messages are checked after the try.
    System.setOut(new PrintStream(shown, true));
    try
    {
      // Any port other than 1811 makes discovery refuse to start, so no job is made.
      server.setPort(1812);
      assertNull(discover(mgr).getJob());
      server.setPort(1811);
      // Back on the expected port but disabled: the second refusal case.
      server.setEnabled(false);
      assertNull(discover(mgr).getJob());
    }
    finally
    {
      // Restoring System.out and the enabled flag in finally keeps the shared station usable even
      // if an assertion fails.
      System.setOut(out);
      server.setEnabled(true);
    }
    // One message is expected per refusal; the buffer also serves as the failure text.
    assertTrue(shown.toString().contains("ChopanDevice expects chopanServer to be on port 1811"), shown.toString());
    assertTrue(shown.toString().contains("The Chopan server for this Sedona Network is not enabled"), shown.toString());
  }

  static BWidget find(BWidget w, Class c)
  {
    // Depth-first search that returns the widget itself if it matches, else the first match among
    // its children in order, else null.
    if (c.isInstance(w)) return w;
    for (Object k : w.getChildren(BWidget.class))
      if (find((BWidget)k, c) != null) return find((BWidget)k, c);
    return null;
  }
}
