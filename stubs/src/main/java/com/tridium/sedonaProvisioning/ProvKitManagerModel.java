// Stand-in for the provisioning module's com.tridium.sedonaProvisioning.ProvKitManagerModel: the kit
// manager of a provisioning run: the kits of the app's schema, from the local Sedona environment.
package com.tridium.sedonaProvisioning;

import com.tridium.nsedona.kitmgr.KitManagerModel;

import sedona.Kit;
import sedona.KitPart;
import sedona.offline.OfflineApp;

public class ProvKitManagerModel extends KitManagerModel
{
  public ProvKitManagerModel(OfflineApp app, ProvCx cx)
  {
    super(cx.env());
    this.app = app;
  }

  protected KitPart[] loadKits()
  {
    Kit[] kits = app.schema.kits;
    KitPart[] parts = new KitPart[kits.length];
    for (int i = 0; i < kits.length; i++) parts[i] = new KitPart(kits[i].name, kits[i].checksum);
    return parts;
  }

  private final OfflineApp app;
}
