// Stand-in for nsedona's com.tridium.nsedona.env.ManifestDb: the kit manifests known to a SedonaEnv.
package com.tridium.nsedona.env;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import sedona.KitPart;
import sedona.manifest.KitManifest;
import sedona.xml.XParser;

public abstract class ManifestDb
{
  public ManifestDb(SedonaEnv env) { this.env = env; }

  /** The manifest of a kit part, or null if there is none */
  public abstract KitManifest extractManifest(KitPart kit);

  public abstract boolean installManifest(KitManifest kit);

  /** Install a manifest given as XML */
  public boolean installManifest(InputStream in) throws Exception
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
    in.close();
    String xml = new String(buf.toByteArray(), "UTF-8");
    return installManifest(KitManifest.fromXml(XParser.make("manifest", xml).parse()));
  }

  protected final SedonaEnv env;
}
