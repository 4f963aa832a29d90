/*
 * Drives the Device Simulator and its view: choosing an app, running the SVM with it, probing the
 * running VM on port 1876 and stopping it, as well as the error paths of runSvm and of loading
 * simulator platforms from the Sedona home. Each test makes its own simulator, and open loads it
 * into a fresh view. Two tests change files under Env.home and restore them in finally blocks.
 */
package com.tridium.sedonanet.ui.devicesim;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.baja.naming.BOrd;
import javax.baja.sys.BInteger;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.ui.BDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sedona.Env;

/** The Device Simulator: an app provisioned into the SVM stand-in of the simulator platform */
public class DeviceSimulatorTest
{
  /**
   * The port checkForSvm probes; the view's output pane reports the device at this port.
   */
  static final BInteger port = BInteger.make(1876);

  static BDeviceSimulatorView open(BDeviceSimulator sim)
  {
    BDeviceSimulatorView view = new BDeviceSimulatorView();
    view.loadValue(sim);
    return view;
  }

  @Test
  void simulatorRunsChecksAndStopsAnApp(@TempDir File dir) throws Exception
  {
    File app = new File(dir, "my.sax");
    // The sample app is copied into the temp dir, so the save on stop writes the copy and not the
    // file under Env.home.
    Files.copy(new File(Env.home, "apps/sim.sax").toPath(), app.toPath());
    BDeviceSimulator sim = new BDeviceSimulator();
    BDeviceSimulatorView view = open(sim);
    view.appChooser.loadValue(BOrd.make("local:|file:" + app.getPath()));
    // Once the app is loaded, the platform chooser lists one entry and the Run SVM command is
    // enabled.
    assertEquals(1, view.parChooser.getList().getItemCount());
    assertTrue(view.runSvm.isEnabled());

    view.runSvm.invoke();
    // Polls at most 300 times at 50 ms, about fifteen seconds, until provisioning prints DONE!! or
    // any error text appears.
    for (int i = 0; i < 300 && !view.provPane.getText().contains("DONE!!") && view.errPane.getText().isEmpty(); i++)
      Thread.sleep(50);
    assertEquals("", view.errPane.getText());
    assertTrue(view.provPane.getText().contains("Transferring app.sab"), view.provPane.getText());
    // While the VM runs, checkForSvm returns a string from it; after the stop it returns null.
    assertEquals("stub-sim-1.0.0", sim.checkForSvm(port).getString());

    // doStopSvm saves the app to the answered path, which is the copied app that the checks below
    // read back.
    BDialog.answer("local:|file:" + app.getPath());
    view.doStopSvm();
    assertNull(sim.getProcess());
    assertNull(sim.checkForSvm(port));
    String saved = new String(Files.readAllBytes(app.toPath()), "UTF-8");
    assertTrue(saved.contains("checksum='50c50c01'") && saved.contains("val='sim'"), saved);
    assertTrue(BDeviceSimulatorView.outPane.getEditor().getText().contains("Sedona device 127.0.0.1:1876"));
  }

  @Test
  void platformArchiveWithoutSvmScodeOrApp(@TempDir File par) throws Exception
  {
    BDeviceSimulator sim = new BDeviceSimulator();
    sim.setPlatformArchive(BOrd.make("local:|file:" + par.getPath()));
    // runSvm checks the archive directory in this order: an svm executable, then a kits scode,
    // then an app; each file created moves the error on to the next check.
    assertEquals("No SVM executable found in platform archive location", assertThrows(BajaRuntimeException.class, sim::runSvm).getMessage());
    new File(par, "svm.exe").createNewFile();
    assertEquals("No SCODE file found in platform archive location", assertThrows(BajaRuntimeException.class, sim::runSvm).getMessage());
    new File(par, "kits.scode").createNewFile();
    assertEquals("No APP file found in platform archive location", assertThrows(BajaRuntimeException.class, sim::runSvm).getMessage());
  }

  @Test
  void missingSedonaHomePlatforms() throws Exception
  {
    File db = new File(Env.home, "platforms/db"), away = new File(Env.home, "platforms/db.away");
    BDeviceSimulatorView view = open(new BDeviceSimulator());
    // The platforms db directory is renamed away for the load and renamed back in finally,
    // whatever the load does.
    assertTrue(db.renameTo(away));
    try
    {
      view.doLoadSimPlatforms();
    }
    finally
    {
      away.renameTo(db);
    }
    assertTrue(view.errPane.getText().contains("does not exist"), view.errPane.getText());
    assertEquals(0, view.parChooser.getList().getItemCount());
  }

  @Test
  void platformDbWithAPlainFile() throws Exception
  {
    // A plain file in the platforms db must be neither listed nor reported; the chooser still
    // lists exactly one platform.
    File plain = new File(Env.home, "platforms/db/readme.txt");
    plain.createNewFile();
    try
    {
      BDeviceSimulatorView view = open(new BDeviceSimulator());
      view.doLoadSimPlatforms();
      assertEquals("", view.errPane.getText());
      assertEquals(1, view.parChooser.getList().getItemCount());
    }
    finally
    {
      plain.delete();
    }
  }

  @Test
  void svmLoggingToItsErrorStream(@TempDir File par) throws Exception
  {
    for (String f : new String[] { "svm.exe", "kits.scode", "app.sab" }) new File(par, f).createNewFile();
    BDeviceSimulator sim = new BDeviceSimulator();
    sim.setPlatformArchive(BOrd.make("local:|file:" + par.getPath()));
    // command replaces the VM launch with a shell that writes 20000 lines to stderr, more than a
    // pipe buffer holds unread.
    sim.command = new String[] { "sh", "-c", "yes svm log line | head -n 20000 >&2" };
    sim.runSvm();
    // Polls up to ten seconds until the process is set.
    for (int i = 0; i < 200 && sim.getProcess() == null; i++) Thread.sleep(50);
    Process p = sim.getProcess();
    // read as the view's output pane reads it: the VM runs to its end, not blocked on a full pipe
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> p.getInputStream().transferTo(OutputStream.nullOutputStream()));
  }

  @Test
  void eachOutputPaneWatchesItsOwnStream()
  {
    BSvmOutputPane a = new BSvmOutputPane(), b = new BSvmOutputPane();
    b.loadStream(new ByteArrayInputStream("b\n".getBytes()));
    a.load();
    // Only b is given a stream; a must not take up b's stream when it loads, so a's watcher stays
    // null.
    assertNull(a.watcher, "a pane given no stream watches none");
  }
}
