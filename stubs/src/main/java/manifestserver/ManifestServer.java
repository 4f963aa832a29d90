// Stand-in manifest server program (not a maker's class): the Sedona developer site's kit manifest
// database, served over HTTP on a loopback address from a folder laid out as a Sedona home's manifests
// ({folder}/{kit}/{kit}-{checksum}.xml):
//   GET /download/api/all-manifests          one line per kit: {kit},{checksum},{checksum},... (hex)
//   GET /download/kit/{kit}-{checksum}.xml   that manifest's XML
//   java -cp CLASSPATH manifestserver.ManifestServer [-port N] FOLDER   (on 127.0.0.1; port 0, the
//   default, takes a free one; it prints its URL, the value for the system property sedonadev.url)
package manifestserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ManifestServer
{
  public static void main(String[] args) throws Exception
  {
    int port = 0;
    int i = 0;
    if (args.length == 3 && args[0].equals("-port")) { port = Integer.parseInt(args[1]); i = 2; }
    if (args.length != i + 1)
    {
      System.err.println("usage: ManifestServer [-port N] <manifests folder>");
      System.exit(2);
    }
    ManifestServer s = open(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), new File(args[i]));
    System.out.println(s.url());
  }

  /** Serve the manifests of that folder on that loopback address */
  public static ManifestServer open(InetSocketAddress addr, File folder) throws IOException
  {
    if (!addr.getAddress().isLoopbackAddress()) throw new IllegalArgumentException("loopback addresses only: " + addr);
    return new ManifestServer(addr, folder);
  }

  private ManifestServer(InetSocketAddress addr, File folder) throws IOException
  {
    this.folder = folder;
    http = HttpServer.create(addr, 0);
    http.createContext("/download/api/all-manifests", e -> reply(e, list()));
    http.createContext("/download/kit/", e -> reply(e, manifest(e.getRequestURI().getPath().substring("/download/kit/".length()))));
    http.start();
  }

  /** The server's URL: http://address:port */
  public String url()
  {
    InetSocketAddress a = http.getAddress();
    return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
  }

  public void close() { http.stop(0); }

  private String list()
  {
    StringBuilder s = new StringBuilder("// kit,checksum,...\n");
    String[] kits = folder.list();
    if (kits == null) return s.toString();
    Arrays.sort(kits);
    for (String kit : kits)
    {
      String[] files = new File(folder, kit).list();
      if (files == null) continue;
      Arrays.sort(files);
      StringBuilder line = new StringBuilder(kit);
      for (String f : files)
        if (f.startsWith(kit + "-") && f.endsWith(".xml")) line.append(',').append(f, kit.length() + 1, f.length() - 4);
      if (line.length() > kit.length()) s.append(line).append('\n');
    }
    return s.toString();
  }

  /** The XML of "{kit}-{checksum}.xml", or null */
  private String manifest(String name) throws IOException
  {
    int dash = name.lastIndexOf('-');
    if (dash <= 0 || !name.endsWith(".xml") || name.contains("/") || name.contains("..")) return null;
    File f = new File(new File(folder, name.substring(0, dash)), name);
    return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
  }

  private static void reply(HttpExchange e, String body) throws IOException
  {
    byte[] b = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
    e.sendResponseHeaders(body == null ? 404 : 200, b.length);
    try (OutputStream out = e.getResponseBody()) { out.write(b); }
  }

  private final File folder;
  private final HttpServer http;
}
