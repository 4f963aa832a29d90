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
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandEvent;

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
      BSedonaDevice wbDev = (BSedonaDevice)BOrd.make("station:|slot:/SedonaNetwork/office").get(session.getComponentSpace());
      BNiagaraWbShell shell = new BNiagaraWbShell();
      BWidget view = new BWidget();
      shell.add("view", view);
      BMenu menu = BSedonaDeviceMenuAgent.INSTANCE.doMakeMenu(view, wbDev, null);
      for (BMenuItem item : (BMenuItem[])menu.getChildren(BMenuItem.class))
        if (item.getCommand() instanceof BSedonaDeviceMenuAgent.OpenSoxGw) item.getCommand().doInvoke(new CommandEvent(null));

      BComponent root = (BComponent)shell.getActiveOrd().get(wbDev);
      assertTrue(root.getComponentSpace() instanceof BFoxSoxGatewaySpace);
      root.loadSlots();
      assertEquals("office", root.get("appName").toString());
    }
    finally
    {
      session.close();
      ts.stop();
    }
  }
}
