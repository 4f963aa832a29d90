// Stand-in for the provisioning module's com.tridium.sedonaProvisioning.tooltasks.BuildApp: builds the
// app's binary form (app.sab) for the platform; each kit of the app's schema must be among the kits
// chosen for the scode.
package com.tridium.sedonaProvisioning.tooltasks;

import com.tridium.nsedona.env.KitDb;
import com.tridium.sedonaProvisioning.ProvCx;
import com.tridium.sedonaProvisioning.ProvTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import sedona.Kit;
import sedona.offline.OfflineApp;

public class BuildApp extends ProvTask
{
  public BuildApp(OfflineApp app, KitDb.KitSummary[] kits, TransferFiles xfer)
  {
    this.app = app;
    this.kits = kits;
    this.xfer = xfer;
  }

  public void execute(ProvCx cx) throws Exception
  {
    Kit[] need = app.schema.kits;
    for (int i = 0; i < need.length; i++)
    {
      boolean found = false;
      for (int j = 0; j < kits.length; j++)
        found |= kits[j].name().equals(need[i].name) && kits[j].checksum() == need[i].checksum;
      if (!found) throw new Exception("the app needs kit " + need[i] + ", not in the scode");
    }
    File f = File.createTempFile("app-", ".sab");
    f.deleteOnExit();
    try (OutputStream out = new FileOutputStream(f)) { app.encodeAppBinary(out); }
    cx.log("Built app.sab (" + f.length() + " bytes)");
    xfer.register(f, "app.sab");
  }

  private final OfflineApp app;
  private final KitDb.KitSummary[] kits;
  private final TransferFiles xfer;
}
