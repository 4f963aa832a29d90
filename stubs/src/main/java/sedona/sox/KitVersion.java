// Stand-in for the Sedona Framework's sedona.sox.KitVersion: a kit a device runs.
package sedona.sox;

import sedona.util.Version;

public class KitVersion
{
  public KitVersion(String name, int checksum, Version version)
  {
    this.name = name;
    this.checksum = checksum;
    this.version = version;
  }

  public String toString() { return name + "-" + String.format("%08x", checksum) + " " + version; }

  public final String name;
  public final int checksum;
  public final Version version;
}
