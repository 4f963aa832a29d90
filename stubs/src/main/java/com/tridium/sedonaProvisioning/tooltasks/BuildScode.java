// Stand-in for the provisioning module's com.tridium.sedonaProvisioning.tooltasks.BuildScode: builds
// the platform's kits.scode from the kits chosen. There is no Sedona compiler here: the scode stand-in
// is a text naming the kits, one "{kit} {checksum} {version}" a line; the device stand-in runs its app
// without it.
package com.tridium.sedonaProvisioning.tooltasks;

import com.tridium.nsedona.env.KitDb;
import com.tridium.sedonaProvisioning.ProvCx;
import com.tridium.sedonaProvisioning.ProvTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BuildScode extends ProvTask
{
  public BuildScode(KitDb.KitSummary[] kits, TransferFiles xfer)
  {
    this.kits = kits;
    this.xfer = xfer;
  }

  public void execute(ProvCx cx) throws Exception
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < kits.length; i++)
      s.append(kits[i].name()).append(' ').append(String.format("%08x", kits[i].checksum())).append(' ').append(kits[i].version()).append('\n');
    File f = File.createTempFile("kits-", ".scode");
    f.deleteOnExit();
    Files.write(f.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
    cx.log("Built kits.scode of " + kits.length + " kits");
    xfer.register(f, "kits.scode");
  }

  private final KitDb.KitSummary[] kits;
  private final TransferFiles xfer;
}
