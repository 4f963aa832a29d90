// Stand-in for nsedona's com.tridium.nsedona.sox.PlatformSession: an open session to a Sedona
// platform: its versions and schema, app save and restart, file transfers.
package com.tridium.nsedona.sox;

import java.util.Properties;

import sedona.Buf;
import sedona.KitPart;
import sedona.Schema;
import sedona.manifest.KitManifest;
import sedona.sox.ISoxComm;
import sedona.sox.SoxFile;
import sedona.sox.VersionInfo;
import sedona.xml.XParser;

public abstract class PlatformSession
{
  public PlatformSession(BISoxPlatform platform) { this.platform = platform; }

  public abstract VersionInfo getVersionInfo() throws Exception;

  public abstract Schema getSchema() throws Exception;

  public abstract void saveApp() throws Exception;

  public abstract void restart() throws Exception;

  public abstract void close();

  /** File transfers over this session; headers and listener may be null */
  public abstract FileTransfer makeFileTransfer(Properties headers, ISoxComm.TransferListener listener);

  /**
   * Fetch the manifests of the given kit parts from the platform (the file "m:{kit}-{checksum}")
   * and install them into the platform's SedonaEnv.
   */
  public void resolveMissingManifests(KitPart[] parts) throws Exception
  {
    FileTransfer xfer = makeFileTransfer(null, null);
    for (int i = 0; i < parts.length; i++)
    {
      Buf buf = new Buf();
      xfer.getFile("m:" + parts[i].key, SoxFile.make(buf));
      KitManifest km = KitManifest.fromXml(XParser.make(parts[i].key, new String(buf.trim(), "UTF-8")).parse());
      if (!platform.getSedonaEnv().manifestDb().installManifest(km))
        throw new Exception("cannot install kit manifest " + parts[i]);
    }
  }

  /** File operations on the platform */
  public interface FileTransfer
  {
    public void getFile(String uri, SoxFile file) throws Exception;
    public void putFile(SoxFile file, String uri) throws Exception;
    public void renameFile(String from, String to) throws Exception;
  }

  protected final BISoxPlatform platform;
}
