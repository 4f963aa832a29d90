/*
 * Presents a remote Fox station as a SedonaEnv by forwarding every database and build call to a
 * BFoxSedonaEnvChannel. Each accessor returns a new thin adapter whose methods map one-for-one
 * onto the channel's public client methods, so no state is kept beyond the channel reference.
 */
package com.tridium.sedonanet;

import com.tridium.nsedona.env.KitDb;
import com.tridium.nsedona.env.ManifestDb;
import com.tridium.nsedona.env.PlatformDb;
import com.tridium.nsedona.env.SedonaEnv;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

import sedona.Depend;
import sedona.KitPart;
import sedona.manifest.KitManifest;
import sedona.platform.PlatformManifest;
import sedona.util.Version;
import sedona.xml.XElem;

import sedonac.CompilerLog;

/**
 * Client side of the sedona development environment.
 *
 */
public class FoxSedonaEnv implements SedonaEnv
{
  public FoxSedonaEnv(BFoxSedonaEnvChannel foxenv)
  {
    this.foxenv = foxenv;
  }

  public PlatformDb platformDb() { return new FoxPlatformDb(this); }
  public KitDb     kitDb()       { return new FoxKitDb(this); }
  public ManifestDb manifestDb() { return new FoxManifestDb(this); }

  /**
   * Both build methods share channel.build, which picks app or scode from the definition's root
   * element rather than from which method was called.
   */
  public File buildApp(XElem def, CompilerLog log) throws Exception
  { return foxenv.build(def, log); }

  public File buildScode(XElem def, CompilerLog log) throws Exception
  { return foxenv.build(def, log); }

  private class FoxPlatformDb extends PlatformDb
  {
    public FoxPlatformDb(SedonaEnv env)
    {
      super(env);
    }

    public PlatformManifest getPlatformManifest(String platformId)
    { return foxenv.platformManifest(platformId); }

    public String getSvmUri(String platformId)
    { return foxenv.svmUri(platformId); }

    public void extractPar(String id, File file)
    { foxenv.extractPar(id, file); }

    public void installPar(ZipInputStream in)
    { foxenv.installPar(in); }
  }

  private class FoxManifestDb extends ManifestDb
  {
    public FoxManifestDb(SedonaEnv env)
    {
      super(env);
    }

    public KitManifest extractManifest(KitPart kit)
    {
      return foxenv.extractManifest(kit);
    }

    public boolean installManifest(KitManifest kit)
    {
      boolean success = false;
      // A null manifest returns false without contacting the server.
      if (kit != null)
        success = foxenv.installManifest(kit);
      return success;
    }
  }

  private class FoxKitDb extends KitDb
  {
    public FoxKitDb(SedonaEnv env)
    {
      super(env);
    }

    public String[] kits()
    { return foxenv.kits(); }

    public KitSummary[] list(String pattern) throws Exception
    { return foxenv.listKits(pattern); }

    public boolean extractKit(Depend depend, OutputStream out) throws Exception
    { return foxenv.extractKit(depend, out); }

    public void installKit(String name, int checksum, Version version,
                           InputStream in) throws Exception
    { foxenv.installKit(name, checksum, version, in); }
  }

  protected final BFoxSedonaEnvChannel foxenv;
}
