// Stand-in for the Sedona Framework's sedona.Env: where the Sedona home is (system property sedona.home).
package sedona;

import java.io.File;
import java.util.Properties;

public final class Env
{
  /** The Sedona home folder: kit manifests, platforms, apps */
  public static final File home = new File(System.getProperty("sedona.home", "."));

  /** The settings of the Sedona tools (sedonadev.autodownload, ...) */
  public static Properties getProperties() { return props; }

  /**
   * Always empty in this stub, so every setting reads as unset; Sedona's Env loads them from
   * lib/sedona.properties under the home.
   */
  private static final Properties props = new Properties();
}
