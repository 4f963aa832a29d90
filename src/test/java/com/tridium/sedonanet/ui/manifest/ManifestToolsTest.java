/*
 * Exercises the Manifest Browser and Manifest Manager against the local manifest database under
 * Env.home and a web database served by a ManifestServer on loopback. The tests delete the
 * datetime manifest so it is missing, then regenerate it or copy it from the web. Each test writes
 * the saved bytes back in finally, so the local database ends as it began.
 */
package com.tridium.sedonanet.ui.manifest;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.baja.sys.BajaRuntimeException;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.list.BList;

import manifestserver.ManifestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sedona.Env;

/** The Manifest Browser and the Manifest Manager on the local and the web manifest databases */
public class ManifestToolsTest
{
  /**
   * The local datetime manifest that the tests remove and restore.
   */
  static final File datetime = new File(Env.home, "manifests/datetime/datetime-1277bae2.xml");

  /**
   * Returns the index of the first item whose text equals item, or -1 if none does.
   */
  static int indexOf(BList list, String item)
  {
    for (int i = 0; i < list.getItemCount(); i++)
      if (list.getItem(i).toString().equals(item)) return i;
    return -1;
  }

  /** Right click below the list's items, then click the menu item of that label */
  static void menu(BList list, String label) throws Exception
  {
    // Row -1 is a right click below the items; the command is then taken by its label from the
    // menu opened last.
    list.getController().rightClick(-1);
    BMenu.lastOpened().getCommand(label).invoke();
  }

  @Test
  void browserGeneratesMissingManifestsFromKitFiles() throws Exception
  {
    // The manifest's bytes are kept so that finally can restore the file.
    byte[] xml = Files.readAllBytes(datetime.toPath());
    try
    {
      datetime.delete();
      BManifestBrowser b = new BManifestBrowser(Db.makeLocal(), null, false);
      assertEquals(-1, indexOf(b.kitList, "datetime"));
      b.kitList.getSelection().select(indexOf(b.kitList, "sys"));
      // With the file gone the kit list lacks datetime; selecting sys lists its manifests, named
      // by kit and checksum.
      assertEquals("sys-46e1075f", b.manifestList.getItem(0).toString());

      String[] msg = new String[1];
      // Before answering OK, the answer captures the text of the first label in the result dialog.
      BDialog.answer(d -> { msg[0] = ((javax.baja.ui.BLabel)d.getContent().getChildren(javax.baja.ui.BLabel.class)[0]).getText(); return "OK"; });
      menu(b.kitList, "Generate All");
      // Generate All rebuilds missing manifests from the kit files and reports each kit; datetime
      // must report ok and be back on disk and in the list.
      assertTrue(msg[0].contains("datetime - ok"), msg[0]);
      assertTrue(datetime.isFile());
      assertTrue(indexOf(b.kitList, "datetime") >= 0);

      // a kit filter narrows the list
      b.kitFilter.setText("date");
      assertEquals(1, b.kitList.getItemCount());
    }
    finally
    {
      Files.write(datetime.toPath(), xml);
    }
  }

  @Test
  void managerCopiesFromWebToLocal(@TempDir File web) throws Exception
  {
    byte[] xml = Files.readAllBytes(datetime.toPath());
    new File(web, "datetime").mkdirs();
    Files.write(new File(web, "datetime/datetime-1277bae2.xml").toPath(), xml);
    // Port 0 lets the server pick a free port, and the sedonadev.url property then points the web
    // database at the server's url.
    ManifestServer server = ManifestServer.open(new InetSocketAddress("127.0.0.1", 0), web);
    try
    {
      System.setProperty("sedonadev.url", server.url());
      datetime.delete();
      BNiagaraWbShell shell = new BNiagaraWbShell();
      BManifestManager mgr = new BManifestManager();
      shell.add("view", mgr);
      mgr.loadValue(new BManifestManagerTool());

      // the web database on the right: pick its datetime manifest, copy it to the left (local)
      BManifestBrowser right = mgr.rightPane.browser;
      assertEquals("Web Database", right.db.name);
      right.kitList.getSelection().select(indexOf(right.kitList, "datetime"));
      right.manifestList.getSelection().select(0);
      assertTrue(mgr.b2aCommand.isEnabled());
      // The right pane browses the web database; with a kit and a manifest selected, the b2a
      // command copies that manifest to the local database on the left, byte for byte.
      mgr.b2aCommand.invoke();
      assertArrayEquals(xml, Files.readAllBytes(datetime.toPath()));
      assertTrue(indexOf(mgr.leftPane.browser.kitList, "datetime") >= 0);
    }
    finally
    {
      server.close();
      Files.write(datetime.toPath(), xml);
    }
  }

  @Test
  void unreachableWebDatabase() throws Exception
  {
    // The server is opened only to get a url and is then closed, so nothing listens there and
    // loading kits fails with the message checked.
    ManifestServer server = ManifestServer.open(new InetSocketAddress("127.0.0.70", 0), new File("missing"));
    String url = server.url();
    server.close();
    System.setProperty("sedonadev.url", url);
    BajaRuntimeException e = assertThrows(BajaRuntimeException.class, () -> new Db.WebDb().kits());
    assertEquals("Cannot load kits from web", e.getMessage());
  }
}
