// Stand-in for nsedona's com.tridium.nsedona.env.LocalSedonaEnv: the SedonaEnv over the local
// Sedona home (Env.home): kit files in kits/<name>/<name>-<checksum>-<version>.kit, kit manifests
// through sedona.manifest.ManifestDb, apps built from their .sax form into .sab files (no scode),
// platforms in platforms/db/.../<platformId>/.par/ (the platform archive unpacked: platformManifest.xml,
// svm/).
package com.tridium.nsedona.env;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import sedona.Depend;
import sedona.Env;
import sedona.KitPart;
import sedona.manifest.KitManifest;
import sedona.offline.OfflineApp;
import sedona.platform.PlatformDbException;
import sedona.platform.PlatformManifest;
import sedona.util.Version;
import sedona.xml.XElem;
import sedona.xml.XParser;

import sedonac.CompilerLog;

public class LocalSedonaEnv implements SedonaEnv
{
  public PlatformDb platformDb() { return new LocalPlatformDb(this); }
  public KitDb kitDb() { return new LocalKitDb(this); }
  public ManifestDb manifestDb() { return new LocalManifestDb(this); }

  /** Build the app of a sedonaApp element (the .sax form) into a temporary .sab file (OfflineApp's binary form) */
  public File buildApp(XElem def, CompilerLog log) throws Exception
  {
    if (!"sedonaApp".equals(def.name())) throw new IllegalArgumentException("not a sedonaApp: " + def.name());
    OfflineApp app = OfflineApp.decodeAppXml(def);
    File file = File.createTempFile("app-", ".sab");
    try (OutputStream out = new FileOutputStream(file)) { app.encodeAppBinary(out); }
    log.out.println("Built app " + file.getName() + " (" + file.length() + " bytes)");
    return file;
  }

  public File buildScode(XElem def, CompilerLog log) throws Exception
  {
    // Every call throws here, so this stub never builds a .scode file, unlike nsedona's local
    // environment, which compiles the sedonaCode element with the Sedona compiler and returns the
    // .scode file.
    throw new UnsupportedOperationException("no Sedona compiler in this environment: cannot build " + def.name());
  }

////////////////////////////////////////////////////////////////
// Platforms
////////////////////////////////////////////////////////////////

  static class LocalPlatformDb extends PlatformDb
  {
    LocalPlatformDb(SedonaEnv env) { super(env); }

    static File dbDir() { return new File(Env.home, "platforms/db"); }

    /** The .par folder of a platform, or null */
    static File parDir(File dir, String id)
    {
      File[] kids = dir.listFiles();
      if (kids == null) return null;
      for (int i = 0; i < kids.length; i++)
      {
        if (!kids[i].isDirectory() || kids[i].getName().equals(".par")) continue;
        File par = new File(kids[i], ".par");
        if (kids[i].getName().equals(id) && par.isDirectory()) return par;
        File found = parDir(kids[i], id);
        if (found != null) return found;
      }
      return null;
    }

    public PlatformManifest getPlatformManifest(String platformId)
    {
      File par = parDir(dbDir(), platformId);
      File file = par == null ? null : new File(par, "platformManifest.xml");
      if (file == null || !file.isFile()) return null;
      try { return PlatformManifest.decodeXml(XParser.make(file).parse()); }
      catch (Exception e) { throw new PlatformDbException(e); }
    }

    public String getSvmUri(String platformId)
    {
      File par = parDir(dbDir(), platformId);
      File svm = par == null ? null : new File(par, "svm");
      return svm != null && svm.exists() ? svm.toURI().toString() : null;
    }

    public void extractPar(String id, File file)
    {
      File par = parDir(dbDir(), id);
      if (par == null) throw new PlatformDbException(new java.io.FileNotFoundException("unknown platform: " + id));
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
      {
        zip(par, "", out);
      }
      catch (Exception e) { throw new PlatformDbException(e); }
    }

    static void zip(File dir, String prefix, ZipOutputStream out) throws Exception
    {
      File[] kids = dir.listFiles();
      for (int i = 0; i < kids.length; i++)
      {
        String name = prefix + kids[i].getName();
        if (kids[i].isDirectory()) { zip(kids[i], name + "/", out); continue; }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(kids[i])) { in.transferTo(out); }
        out.closeEntry();
      }
    }

    /** Unpacks the archive into platforms/db/<platformId>/.par, the id read from its platformManifest.xml */
    public void installPar(ZipInputStream in)
    {
      try
      {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<byte[]> datas = new ArrayList<>();
        String id = null;
        for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
        {
          if (e.isDirectory()) continue;
          byte[] data = in.readAllBytes();
          names.add(e.getName());
          datas.add(data);
          if (e.getName().equals("platformManifest.xml"))
            id = PlatformManifest.decodeXml(XParser.make("platformManifest.xml", new String(data, "UTF-8")).parse()).id;
        }
        in.close();
        if (id == null) throw new java.io.IOException("platform archive has no platformManifest.xml");
        File par = parDir(dbDir(), id);
        if (par == null) par = new File(dbDir(), id + "/.par");
        for (int i = 0; i < names.size(); i++)
        {
          File f = new File(par, names.get(i));
          if (!f.getCanonicalPath().startsWith(par.getCanonicalPath())) throw new java.io.IOException("bad entry: " + names.get(i));
          f.getParentFile().mkdirs();
          try (OutputStream out = new FileOutputStream(f)) { out.write(datas.get(i)); }
        }
      }
      catch (PlatformDbException e) { throw e; }
      catch (Exception e) { throw new PlatformDbException(e); }
    }
  }

////////////////////////////////////////////////////////////////
// Manifests
////////////////////////////////////////////////////////////////

  static class LocalManifestDb extends ManifestDb
  {
    LocalManifestDb(SedonaEnv env) { super(env); }

    public KitManifest extractManifest(KitPart kit)
    {
      try { return sedona.manifest.ManifestDb.load(kit); }
      catch (Exception e) { return null; }
    }

    public boolean installManifest(KitManifest kit)
    {
      try { sedona.manifest.ManifestDb.save(kit); return true; }
      catch (Exception e) { return false; }
    }
  }

////////////////////////////////////////////////////////////////
// Kits
////////////////////////////////////////////////////////////////

  static class LocalKitDb extends KitDb
  {
    LocalKitDb(SedonaEnv env) { super(env); }

    static File kitsDir() { return new File(Env.home, "kits"); }

    public String[] kits()
    {
      ArrayList<String> acc = new ArrayList<>();
      File[] dirs = kitsDir().listFiles();
      if (dirs != null)
        for (int i = 0; i < dirs.length; i++)
          if (dirs[i].isDirectory() && files(dirs[i].getName()).length > 0) acc.add(dirs[i].getName());
      java.util.Collections.sort(acc);
      return acc.toArray(new String[0]);
    }

    /** The kit files of one kit */
    static Summary[] files(String kit)
    {
      ArrayList<Summary> acc = new ArrayList<>();
      File[] files = new File(kitsDir(), kit).listFiles();
      if (files != null)
        for (int i = 0; i < files.length; i++)
        {
          String n = files[i].getName();
          if (!n.startsWith(kit + "-") || !n.endsWith(".kit")) continue;
          String[] parts = n.substring(kit.length() + 1, n.length() - 4).split("-", 2);
          if (parts.length != 2) continue;
          try { acc.add(new Summary(kit, (int)Long.parseLong(parts[0], 16), new Version(parts[1]), files[i])); }
          catch (RuntimeException e) { }
        }
      return acc.toArray(new Summary[0]);
    }

    public KitSummary[] list(String pattern) throws Exception
    {
      String regex = pattern == null ? ".*" : pattern.replace(".", "\\.").replace("*", ".*");
      String[] kits = kits();
      ArrayList<KitSummary> acc = new ArrayList<>();
      for (int i = 0; i < kits.length; i++)
        if (kits[i].matches(regex)) acc.addAll(java.util.Arrays.asList(files(kits[i])));
      return acc.toArray(new KitSummary[0]);
    }

    public boolean extractKit(Depend depend, OutputStream out) throws Exception
    {
      Summary best = null;
      Summary[] files = files(depend.name());
      for (int i = 0; i < files.length; i++)
        if (depend.match(files[i].version, files[i].checksum) &&
            (best == null || files[i].version.compareTo(best.version) > 0))
          best = files[i];
      if (best == null) return false;
      try (InputStream in = new FileInputStream(best.file)) { in.transferTo(out); }
      return true;
    }

    public void installKit(String name, int checksum, Version version, InputStream in) throws Exception
    {
      File dir = new File(kitsDir(), name);
      dir.mkdirs();
      File file = new File(dir, name + "-" + Integer.toHexString(checksum) + "-" + version + ".kit");
      try (OutputStream out = new FileOutputStream(file)) { in.transferTo(out); }
      finally { in.close(); }
    }
  }

  /** A kit file; its dependencies and natives are read from the kit's manifest */
  static class Summary extends KitDb.KitSummary
  {
    Summary(String name, int checksum, Version version, File file)
    {
      this.name = name;
      this.checksum = checksum;
      this.version = version;
      this.file = file;
    }

    public String name() { return name; }
    public int checksum() { return checksum; }
    public Version version() { return version; }
    public long buildTime() { return file.lastModified(); }
    public Depend[] depends() { KitManifest m = manifest(); return m == null ? new Depend[0] : m.depends; }
    public boolean hasNatives() { KitManifest m = manifest(); return m != null && m.hasNatives; }

    private KitManifest manifest()
    {
      try { return sedona.manifest.ManifestDb.load(new KitPart(name, checksum, version)); }
      catch (Exception e) { return null; }
    }

    final String name;
    final int checksum;
    final Version version;
    final File file;
  }
}
