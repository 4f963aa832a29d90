// Stand-in for nsedona's com.tridium.nsedona.env.PlatformDb: the platforms known to a SedonaEnv.
package com.tridium.nsedona.env;

import java.io.File;
import java.util.zip.ZipInputStream;

import sedona.platform.PlatformManifest;

public abstract class PlatformDb
{
  public PlatformDb(SedonaEnv env) { this.env = env; }

  /** The manifest of a platform, or null if it is unknown */
  public abstract PlatformManifest getPlatformManifest(String platformId);

  /** The uri of the platform's svm, or null if it is unknown */
  public abstract String getSvmUri(String platformId);

  /** Write the platform archive (.par) of a platform to a file */
  public abstract void extractPar(String id, File file);

  /** Install a platform archive (.par) */
  public abstract void installPar(ZipInputStream in);

  protected final SedonaEnv env;
}
