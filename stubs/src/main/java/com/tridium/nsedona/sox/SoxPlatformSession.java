// Stand-in for nsedona's com.tridium.nsedona.sox.SoxPlatformSession: a PlatformSession over a
// connected SoxClient.
package com.tridium.nsedona.sox;

import java.util.Properties;

import sedona.Schema;
import sedona.sox.ISoxComm;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.sox.SoxFile;
import sedona.sox.VersionInfo;

public class SoxPlatformSession extends PlatformSession
{
  public SoxPlatformSession(BISoxPlatform platform, SoxClient client)
  {
    super(platform);
    this.client = client;
  }

  public VersionInfo getVersionInfo() throws Exception { return client.readVersion(); }

  public Schema getSchema() throws Exception { return client.readSchema(); }

  public void saveApp() throws Exception { invokeApp("save"); }

  public void restart() throws Exception { invokeApp("restart"); }

  private void invokeApp(String action) throws Exception
  {
    SoxComponent app = client.loadApp();
    client.invoke(app, app.slot(action), null);
  }

  public void close()
  {
    if (!client.isClosed()) client.close();
  }

  public FileTransfer makeFileTransfer(final Properties headers, ISoxComm.TransferListener listener)
  {
    final ISoxComm.TransferListener l = listener != null ? listener :
      new ISoxComm.TransferListener() { public void progress(int bytes, int total) { } };
    return new FileTransfer()
    {
      public void getFile(String uri, SoxFile file) throws Exception { client.getFile(uri, file, headers, l); }
      public void putFile(SoxFile file, String uri) throws Exception { client.putFile(uri, file, headers, l); }
      public void renameFile(String from, String to) throws Exception { client.renameFile(from, to); }
    };
  }

  public final SoxClient client;
}
