// Stand-in for nsedona's com.tridium.nsedona.env.KitDb: the kit files known to a SedonaEnv.
package com.tridium.nsedona.env;

import java.io.InputStream;
import java.io.OutputStream;

import sedona.Depend;
import sedona.util.Version;

public abstract class KitDb
{
  public KitDb(SedonaEnv env) { this.env = env; }

  /** The names of the kits */
  public abstract String[] kits();

  /** The kit files of the kits whose name matches a pattern (a name, with '*' for any text) */
  public abstract KitSummary[] list(String pattern) throws Exception;

  /** Write the best kit file matching a dependency; false if there is none */
  public abstract boolean extractKit(Depend depend, OutputStream out) throws Exception;

  public abstract void installKit(String name, int checksum, Version version, InputStream in) throws Exception;

  protected final SedonaEnv env;

  /** What is known of one kit file */
  public static abstract class KitSummary
  {
    public abstract String name();
    public abstract int checksum();
    public abstract Depend[] depends();
    public abstract Version version();
    public abstract boolean hasNatives();
    public abstract long buildTime();

    /** The kit name and version, e.g. "sys 1.2.28" */
    public String toString() { return name() + " " + version(); }
  }
}
