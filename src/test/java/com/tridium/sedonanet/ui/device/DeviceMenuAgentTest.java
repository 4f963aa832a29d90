/*
 * Checks that the Open Sox Gateway item on a device's right-click menu in the nav tree opens that
 * device's sox gateway space. A station serves one app, and a fox session gives a client-side view
 * of it; the device and the nav tree are both taken from the session, and the shell's active ord
 * after the command is resolved against that device.
 */
package com.tridium.sedonanet.ui.device;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.TestStation;
import com.tridium.sedonanet.soxgw.BFoxSoxGatewaySpace;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.File;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.ui.tree.TreeNode;
import javax.baja.workbench.nav.tree.BNavTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The device menu of a Workbench-side device */
public class DeviceMenuAgentTest
{
  @TempDir File dir;

  @Test
  public void soxGatewayItemOpensTheGatewaySpace() throws Exception
  {
    TestStation ts = new TestStation(dir);
    ts.open("127.0.0.44", "office.sax");
    ts.add("office", "127.0.0.44");
    ts.start();
    BFoxSession session = new BFoxSession(ts.station.getComponentSpace());
    try
    {
      // The device is read through the session's component space, so the menu acts on the
      // Workbench-side copy of the device.
      BSedonaDevice wbDev = (BSedonaDevice)BOrd.make("station:|slot:/SedonaNetwork/office").get(session.getComponentSpace());
      BNiagaraWbShell shell = new BNiagaraWbShell();
      BNavTree tree = new BNavTree(session.getComponentSpace());
      shell.add("nav", tree);
      for (TreeNode n : tree.getRoot().getChildren())
        if (n.toString().equals("SedonaNetwork"))
          for (TreeNode d : n.getChildren()) if (d.toString().equals("office")) tree.getSelection().select(d);
      tree.popup().getCommand("Open Sox Gateway").invoke();  // a right click on the device's node

      // Resolving the active ord against the device yields the gateway's root, which must belong
      // to a fox sox gateway space and, once its slots load, name the app.
      BComponent root = (BComponent)shell.getActiveOrd().get(wbDev);
      assertTrue(root.getComponentSpace() instanceof BFoxSoxGatewaySpace);
      root.loadSlots();
      assertEquals("office", root.get("appName").toString());
    }
    finally
    {
      // The session is closed before the station stops, whether or not the checks pass.
      session.close();
      ts.stop();
    }
  }
}
