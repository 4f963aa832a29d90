// Stand-in for the Sedona Framework's sedona.sox.SoxUtil: a device's schema and version, read through a client.
package sedona.sox;

import sedona.Schema;

public class SoxUtil
{
  public SoxUtil(SoxClient client) { this.client = client; }

  public Schema getSchema() throws Exception { return client.readSchema(); }
  public VersionInfo getVersion() throws Exception { return client.readVersion(); }

  private final SoxClient client;
}
