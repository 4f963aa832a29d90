// Stand-in for the Sedona Framework's sedona.util.sedonadev.Download: fetching from the Sedona
// developer web site. The site's address is the system property sedonadev.url (here the loopback
// manifest server, manifestserver.ManifestServer); downloads are allowed only while the setting
// sedonadev.autodownload (sedona.Env.getProperties) is true.
package sedona.util.sedonadev;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sedona.Env;

public final class Download
{
  /** The text at that path of the site (UTF-8) */
  public static String fetchString(String path) throws IOException
  {
    if (!"true".equals(Env.getProperties().getProperty("sedonadev.autodownload")))
      throw new IOException("downloads are off (sedonadev.autodownload)");
    String base = System.getProperty("sedonadev.url");
    if (base == null) throw new IOException("no download site: system property sedonadev.url is not set");
    HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
    c.setConnectTimeout(5000);
    c.setReadTimeout(5000);
    try
    {
      if (c.getResponseCode() != 200) throw new IOException(base + path + ": HTTP " + c.getResponseCode());
      try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }
    finally
    {
      c.disconnect();
    }
  }

  private Download() { }
}
