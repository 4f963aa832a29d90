// Stand-in for nsedona's com.tridium.nsedona.env.SedonaEnv: a Sedona development environment
// (its platform, kit and manifest databases, and the building of apps and scode).
package com.tridium.nsedona.env;

import java.io.File;

import sedona.xml.XElem;

import sedonac.CompilerLog;

public interface SedonaEnv
{
  public PlatformDb platformDb();

  public KitDb kitDb();

  public ManifestDb manifestDb();

  /** Build the app described by a sedonaApp element; returns the .sab file */
  public File buildApp(XElem def, CompilerLog log) throws Exception;

  /** Build the scode described by a sedonaCode element; returns the .scode file */
  public File buildScode(XElem def, CompilerLog log) throws Exception;
}
