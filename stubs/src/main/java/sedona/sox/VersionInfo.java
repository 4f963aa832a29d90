// Stand-in for the Sedona Framework's sedona.sox.VersionInfo: what a device runs (platform, kits, props).
package sedona.sox;

import java.util.Properties;

public class VersionInfo
{
  public VersionInfo(String platformId, int scodeFlags, KitVersion[] kits)
  {
    this.platformId = platformId;
    this.scodeFlags = scodeFlags;
    this.kits = kits;
  }

  public String toString() { return platformId + " " + kits.length + " kits"; }

  public final String platformId;
  public final int scodeFlags;
  public final KitVersion[] kits;
  public final Properties props = new Properties();
}
