// Stand-in for the Sedona Framework's sedona.KitPart: a kit by name and checksum; key is "name-checksum"
// (checksum as 8 hex digits).
package sedona;

import sedona.util.Version;

public class KitPart
{
  public KitPart(String name, int checksum, Version version)
  {
    this.name = name;
    this.checksum = checksum;
    this.version = version;
    this.key = name + "-" + String.format("%08x", checksum);
  }

  public KitPart(String name, int checksum) { this(name, checksum, null); }

  /** Parse "name-checksum"; the version is unknown (null) */
  public static KitPart parse(String key)
  {
    int dash = key.lastIndexOf('-');
    if (dash <= 0) throw new IllegalArgumentException("bad kit part: " + key);
    return new KitPart(key.substring(0, dash), (int)java.lang.Long.parseLong(key.substring(dash + 1), 16), null);
  }

  public String toString() { return key; }
  public boolean equals(Object o) { return o instanceof KitPart && ((KitPart)o).key.equals(key); }
  public int hashCode() { return key.hashCode(); }

  public final String name;
  public final int checksum;
  public final Version version;
  public final String key;
}
