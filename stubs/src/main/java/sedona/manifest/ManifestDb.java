// Stand-in for the Sedona Framework's sedona.manifest.ManifestDb: the kit manifests kept in the Sedona
// home, one file per kit part: {Env.home}/manifests/{kit}/{kit}-{checksum}.xml; a part without one there
// is read from its kit file, {Env.home}/kits/{kit}/{kit}-{checksum}-{version}.kit (a zip holding
// manifest.xml).
package sedona.manifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import sedona.Env;
import sedona.KitPart;
import sedona.xml.XParser;
import sedona.xml.XWriter;

public final class ManifestDb
{
  /** The file a kit part's manifest is kept in (it may not exist) */
  public static File toFile(KitPart part)
  {
    return new File(new File(dir(), part.name), part.key + ".xml");
  }

  /** The manifest of that kit part (from its file, else from its kit file), or null if it is not installed */
  public static KitManifest load(KitPart part) throws Exception
  {
    File f = toFile(part);
    if (!f.isFile()) return loadFromKit(part);
    try (InputStream in = new FileInputStream(f))
    {
      return KitManifest.fromXml(XParser.make(f.getPath(), in).parse());
    }
  }

  private static KitManifest loadFromKit(KitPart part) throws Exception
  {
    File[] kits = new File(new File(Env.home, "kits"), part.name).listFiles();
    if (kits == null) return null;
    for (File k : kits)
    {
      if (!k.getName().startsWith(part.key + "-") || !k.getName().endsWith(".kit")) continue;
      try (ZipFile zip = new ZipFile(k))
      {
        ZipEntry e = zip.getEntry("manifest.xml");
        if (e != null) return KitManifest.fromXml(XParser.make(k.getPath(), zip.getInputStream(e)).parse());
      }
    }
    return null;
  }

  public static void save(KitManifest manifest) throws Exception
  {
    File f = toFile(manifest.part());
    f.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(f))
    {
      XWriter w = new XWriter(out);
      manifest.encodeXml(w);
      w.flush();
    }
  }

  /** The names of the kits that have manifests, sorted */
  public static String[] listInstalledKits()
  {
    String[] names = dir().list();
    if (names == null) return new String[0];
    ArrayList<String> r = new ArrayList<>();
    for (String n : names) if (listInstalledParts(n).length > 0) r.add(n);
    String[] a = r.toArray(new String[0]);
    Arrays.sort(a);
    return a;
  }

  /** The installed parts (checksums) of a kit; their versions are unknown (null) */
  public static KitPart[] listInstalledParts(String kit)
  {
    String[] files = new File(dir(), kit).list();
    if (files == null) return new KitPart[0];
    Arrays.sort(files);
    ArrayList<KitPart> r = new ArrayList<>();
    for (String f : files)
      if (f.startsWith(kit + "-") && f.endsWith(".xml"))
        r.add(KitPart.parse(f.substring(0, f.length() - 4)));
    return r.toArray(new KitPart[0]);
  }

  private static File dir() { return new File(Env.home, "manifests"); }
}
