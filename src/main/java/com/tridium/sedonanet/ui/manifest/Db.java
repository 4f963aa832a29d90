/*
 * Models a manifest database as a sorted list of kits, each holding manifests identified by kit
 * name and checksum. Subclasses supply load() and the read, write and delete of manifest XML.
 * LocalDb uses ManifestDb files, WebDb uses Download fetches and is read-only, and StationDb sends
 * text commands through the network's manifestManagement action. The web and station listings
 * arrive as text and are parsed by loadFromTextFile. kits() loads and indexes lazily, and reload()
 * discards that cache.
 */
package com.tridium.sedonanet.ui.manifest;

import com.tridium.sedonanet.driver.BSedonaBaseNetwork;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.file.FileUtil;
import javax.baja.gx.BImage;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.util.SortUtil;

import sedona.Env;
import sedona.KitPart;
import sedona.manifest.ManifestDb;
import sedona.util.TextUtil;
import sedona.util.sedonadev.Download;

public abstract class Db
{

////////////////////////////////////////////////////////////////
// Factories
////////////////////////////////////////////////////////////////

  public static Db makeLocal()
  {
    return new LocalDb();
  }

////////////////////////////////////////////////////////////////
// Model Access
////////////////////////////////////////////////////////////////

  public Kit[] kits()
  {
    // load() must set kits. The cached array is kept until reload(), so later changes to the store
    // are not seen.
    if (kits == null)
    {
      load();
      kitsByName = new HashMap();
      // Sorts kits by name and each kit's manifests, because LocalDb.load does not sort its
      // result.
      SortUtil.sort(kits);
      for (int i=0; i<kits.length; ++i)
      {
        Kit kit = kits[i];
        // If two kits share a name, the later one in sorted order replaces the earlier one in the
        // index.
        kitsByName.put(kit.name, kit);
        SortUtil.sort(kit.manifests);
      }
    }

    return kits;
  }

  /**
   * Matches by kit name and then by checksum, so a Manifest taken from another Db is found when
   * this database holds the same part. Calling kits() first ensures kitsByName exists.
   */
  public boolean contains(Manifest m)
  {
    kits();
    Kit kit = (Kit)kitsByName.get(m.kit.name);
    if (kit == null) return false;
    for (int i=0; i<kit.manifests.length; ++i)
      if (kit.manifests[i].checksum == m.checksum) return true;
    return false;
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public abstract String read(Manifest m)
    throws Exception;

  public abstract void write(Manifest m, String xml)
    throws Exception;

  public abstract void delete(Manifest m)
    throws Exception;

  public boolean isReadonly()
  {
    return false;
  }

  public boolean isLocal()
  {
    // Decided by name rather than class, so any Db constructed with localName counts as local.
    return this.name.equals(localName);
  }

////////////////////////////////////////////////////////////////
// Loading
////////////////////////////////////////////////////////////////

  public void reload()
  {
    kits = null;
    kits();
  }

  protected abstract void load();

  /**
   * Each non-blank line that does not start with // is a kit name followed by comma-separated hex
   * checksums. For example, "sys,1a2b,ffff0000" gives kit sys with two manifests. Parsing as long
   * and then casting to int lets eight-digit values wrap, so ffff0000 becomes -65536. A line
   * holding only a name gives a kit with no manifests, and a malformed number throws
   * NumberFormatException.
   */
  protected void loadFromTextFile(String text)
  {
    String[] lines = TextUtil.split(text, '\n');
    ArrayList kitList = new ArrayList();
    for (int i=0; i<lines.length; ++i)
    {
      String line = lines[i];
      if (line.length() == 0) continue;
      if (line.startsWith("//")) continue;
      String[] fields = TextUtil.split(line, ',');
      Kit kit = new Kit(this, fields[0]);
      Manifest[] m = new Manifest[fields.length-1];
      for (int j=0; j<m.length; ++j)
        m[j] = new Manifest(kit, (int)Long.parseLong(fields[j+1], 16));
      SortUtil.sort(m);
      kit.manifests = m;
      kitList.add(kit);
    }

    this.kits = (Kit[])kitList.toArray(new Kit[kitList.size()]);
  }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public Db(String name, BImage icon)
  {
    this.name = name;
    this.icon = icon;
  }

  public String name;
  public BImage icon;
  Kit[] kits;
  private HashMap kitsByName;


////////////////////////////////////////////////////////////////
// LocalDb
////////////////////////////////////////////////////////////////

  public static class LocalDb extends Db
  {
    public LocalDb() { super(localName, localIcon); }

    protected void load()
    {
      String[] installed = ManifestDb.listInstalledKits();
      this.kits = new Kit[installed.length];
      for (int i=0; i<kits.length; ++i)
      {
        Kit kit = new Kit(this, installed[i]);
        this.kits[i] = kit;
        KitPart[] manifests = ManifestDb.listInstalledParts(installed[i]);
        kit.manifests = new Manifest[manifests.length];
        for (int j=0; j<manifests.length; ++j)
          kit.manifests[j] = new Manifest(kit, manifests[j].checksum);
      }
    }

    public String read(Manifest m)
      throws Exception
    {
      File file = ManifestDb.toFile(m.part);
      return FileUtil.readString(file);
    }

    public void write(Manifest m, String xml)
      throws Exception
    {
      File file = ManifestDb.toFile(m.part);
        // Creates any missing directories first. FileWriter then replaces an existing file's
        // contents.
        file.getParentFile().mkdirs();
      Writer out = new FileWriter(file);
      try { out.write(xml); } finally { out.close(); }
    }

    public void delete(Manifest m)
      throws Exception
    {
      File file = ManifestDb.toFile(m.part);
      FileUtil.delete(file);
    }

  }

////////////////////////////////////////////////////////////////
// WebDb
////////////////////////////////////////////////////////////////

  public static class WebDb extends Db
  {
    /**
     * Every construction sets the sedonadev.autodownload property on the shared Env properties.
     */
    public WebDb() { super(webName, webIcon); Env.getProperties().setProperty("sedonadev.autodownload", "true"); }

    protected void load()
    {
      try
      {
        String text = Download.fetchString("/download/api/all-manifests");
        loadFromTextFile(text);
      }
      catch(Exception e)
      {
        // Wraps failures in an unchecked exception, so callers of kits() and contains() see it
        // without a throws clause.
        throw new BajaRuntimeException("Cannot load kits from web", e);
      }
    }

    public String read(Manifest m)
      throws Exception
    {
      return Download.fetchString("/download/kit/" + m.part + ".xml");
    }

    public void write(Manifest m, String xml)
      throws Exception
    {
      throw new IOException("Web manifest database is read-only");
    }

    public void delete(Manifest m)
      throws Exception
    {
      throw new IOException("Web manifest database is read-only");
    }

    public boolean isReadonly()
    {
      return true;
    }

  }

////////////////////////////////////////////////////////////////
// StationDb
////////////////////////////////////////////////////////////////

  public static class StationDb extends Db
  {
    /**
     * Every operation is a text command sent through network.manifestManagement: "list", "get
     * <part>", "put <part>" followed by a newline and the XML, and "delete <part>".
     */
    StationDb(BSedonaBaseNetwork network)
    {
      super(stationName, stationIcon);
      this.network = network;
    }

    protected void load()
    {
      BString cmd = BString.make("list");
      // The listing reply is expected in the same comma-separated text format that the web
      // database returns.
      String text = network.manifestManagement(cmd).toString();
      loadFromTextFile(text);
    }

    public String read(Manifest m)
      throws Exception
    {
      BString cmd = BString.make("get " + m.part);
      return network.manifestManagement(cmd).toString();
    }

    public void write(Manifest m, String xml)
      throws Exception
    {
      BString cmd = BString.make("put " + m.part + '\n' + xml);
      network.manifestManagement(cmd);
    }

    public void delete(Manifest m)
      throws Exception
    {
      BString cmd = BString.make("delete " + m.part);
      network.manifestManagement(cmd);
    }

    BSedonaBaseNetwork network;
  }

////////////////////////////////////////////////////////////////
// Kit
////////////////////////////////////////////////////////////////

  public static class Kit implements Comparable
  {
    public Kit(Db db, String name) { this.db = db; this.name = name; }
    public int compareTo(Object o) { return name.compareTo(((Kit)o).name); }
    public String toString() { return name; }
    public final Db db;
    public final String name;
    public Manifest[] manifests;

    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((name == null) ? 0 : name.hashCode());
      return result;
    }

    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      Kit other = (Kit) obj;
      if (name == null)
      {
        if (other.name != null)
          return false;
      } else if (!name.equals(other.name))
        return false;
      return true;
    }
  }

////////////////////////////////////////////////////////////////
// Manifest
////////////////////////////////////////////////////////////////

  public static class Manifest implements Comparable
  {
    public Manifest(Kit kit, int checksum)
    {
      // kit must be non-null, because its name is read to build the KitPart.
      this.kit = kit;
      this.checksum = checksum;
      this.part = new KitPart(kit.name, checksum);
    }

    public String checksumToString()
    {
      return TextUtil.intToHexString(checksum);
    }

    public String toString()
    {
      return kit.toString() + '-' + checksumToString();
    }

    public int compareTo(Object o)
    {
      // String.valueOf lets a non-Manifest argument be compared by its own string form instead of
      // failing a cast.
      return toString().compareTo(String.valueOf(o));
    }

    public boolean equals(Object obj)
    {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      Manifest other = (Manifest) obj;
      return toString().equals(other.toString());
    }

    public int hashCode()
    {
      return toString().hashCode();
    }

    public final Kit kit;
    public final int checksum;
    public final KitPart part;
  }

////////////////////////////////////////////////////////////////
// Resources
////////////////////////////////////////////////////////////////

  static final String localName = "Local Database";
  static final String webName   = "Web Database";
  static final String stationName   = "Station Database";

  static final BImage localIcon = BImage.make("module://icons/x16/folder.png");
  static final BImage webIcon   = BImage.make("module://icons/x16/web.png");
  static final BImage stationIcon   = BImage.make("module://icons/x16/device.png");
}
