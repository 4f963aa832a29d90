// Stand-in for nsedona's com.tridium.nsedona.kitmgr.KitManagerModel: the kits to install on a
// platform, each chosen from the kit files of a SedonaEnv. load() asks the subclass for the kits wanted
// (name, checksum); verify() checks that each has a kit file of that checksum (and of the desired
// version, once one is set) and that the dependencies of the kit files chosen are among them;
// commit() gives the kit files chosen.
package com.tridium.nsedona.kitmgr;

import com.tridium.nsedona.env.KitDb;
import com.tridium.nsedona.env.SedonaEnv;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import sedona.Depend;
import sedona.KitPart;
import sedona.sox.KitVersion;
import sedona.util.Version;

public abstract class KitManagerModel
{
  public KitManagerModel(SedonaEnv env) { this.env = env; }

  /** The kits wanted: name and checksum (the version is left open) */
  protected abstract KitPart[] loadKits() throws Exception;

  public void load() throws Exception
  {
    wanted.clear();
    desired.clear();
    KitPart[] kits = loadKits();
    for (int i = 0; i < kits.length; i++) wanted.put(kits[i].name, kits[i]);
  }

  /** The kit files of the kit in the SedonaEnv */
  public KitVersion[] getAvailableVersions(String kit) throws Exception
  {
    KitDb.KitSummary[] files = env.kitDb().list(kit);
    ArrayList<KitVersion> r = new ArrayList<>();
    for (int i = 0; i < files.length; i++)
      if (files[i].name().equals(kit)) r.add(new KitVersion(kit, files[i].checksum(), files[i].version()));
    return r.toArray(new KitVersion[0]);
  }

  public void setDesiredVersion(String kit, Version v) { desired.put(kit, v); }

  /** The kits that fail the check; none when all is well */
  public ManagerVerifier.VerifyItem[] verify() throws Exception
  {
    ArrayList<ManagerVerifier.VerifyItem> r = new ArrayList<>();
    for (KitPart k : wanted.values())
    {
      KitDb.KitSummary f = choose(k);
      if (f == null)
      {
        Version v = desired.get(k.name);
        r.add(new ManagerVerifier.VerifyItem(k.name, "no kit file " + k.key + (v == null ? "" : " " + v)));
        continue;
      }
      Depend[] deps = f.depends();
      for (int i = 0; i < deps.length; i++)
      {
        KitPart d = wanted.get(deps[i].name());
        KitDb.KitSummary df = d == null ? null : choose(d);
        if (df == null || !deps[i].match(df.version(), df.checksum()))
          r.add(new ManagerVerifier.VerifyItem(k.name, "depends on " + deps[i]));
      }
    }
    return r.toArray(new ManagerVerifier.VerifyItem[0]);
  }

  /** The kit files chosen; an exception if the check fails */
  public KitDb.KitSummary[] commit() throws Exception
  {
    ManagerVerifier.VerifyItem[] items = verify();
    if (items.length > 0) throw new Exception("kits fail the check: " + java.util.Arrays.asList(items));
    ArrayList<KitDb.KitSummary> r = new ArrayList<>();
    for (KitPart k : wanted.values()) r.add(choose(k));
    return r.toArray(new KitDb.KitSummary[0]);
  }

  /** The newest kit file of the kit's checksum (and desired version), or null */
  private KitDb.KitSummary choose(KitPart k) throws Exception
  {
    KitDb.KitSummary best = null;
    KitDb.KitSummary[] files = env.kitDb().list(k.name);
    Version v = desired.get(k.name);
    for (int i = 0; i < files.length; i++)
      if (files[i].name().equals(k.name) && files[i].checksum() == k.checksum &&
          (v == null || v.equals(files[i].version())) &&
          (best == null || files[i].version().compareTo(best.version()) > 0))
        best = files[i];
    return best;
  }

  protected final SedonaEnv env;
  private final LinkedHashMap<String, KitPart> wanted = new LinkedHashMap<>();
  private final LinkedHashMap<String, Version> desired = new LinkedHashMap<>();
}
