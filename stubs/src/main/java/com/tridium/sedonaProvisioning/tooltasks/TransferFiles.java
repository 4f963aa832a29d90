// Stand-in for the provisioning module's com.tridium.sedonaProvisioning.tooltasks.TransferFiles: puts
// the files the other tasks built (and the manifests of the kits) onto the platform, each under its
// name there; the manifests go to "manifests/{kit}/{kit}-{checksum}.xml".
package com.tridium.sedonaProvisioning.tooltasks;

import com.tridium.nsedona.env.KitDb;
import com.tridium.nsedona.sox.PlatformSession;
import com.tridium.sedonaProvisioning.ProvCx;
import com.tridium.sedonaProvisioning.ProvTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import sedona.Buf;
import sedona.KitPart;
import sedona.manifest.ManifestDb;
import sedona.sox.SoxFile;

public class TransferFiles extends ProvTask
{
  /** Put the local file on the platform under that name */
  public void register(File file, String uri)
  {
    files.add(file);
    uris.add(uri);
  }

  /** The manifests of these kits go too */
  public void registerManifests(KitDb.KitSummary[] kits)
  {
    for (int i = 0; i < kits.length; i++)
    {
      KitPart p = new KitPart(kits[i].name(), kits[i].checksum());
      register(ManifestDb.toFile(p), "manifests/" + p.name + "/" + p.key + ".xml");
    }
  }

  public void execute(ProvCx cx) throws Exception
  {
    PlatformSession.FileTransfer xfer = cx.session().makeFileTransfer(null, null);
    for (int i = 0; i < files.size(); i++)
    {
      cx.log("Transferring " + uris.get(i), 100.0 * i / files.size());
      xfer.putFile(SoxFile.make(new Buf(Files.readAllBytes(files.get(i).toPath()))), uris.get(i));
    }
  }

  private final ArrayList<File> files = new ArrayList<>();
  private final ArrayList<String> uris = new ArrayList<>();
}
