/*
 * Serves and consumes a Sedona development environment over the Fox channel named "sedonaenv".
 * Each public method is the client side: it packs arguments into a FoxRequest, sends it with
 * sendSync and unpacks the reply. The private method of the same name handles that command on the
 * server through process, using a fresh LocalSedonaEnv. Kits, PAR archives and results travel as
 * byte blobs, and manifests and build definitions travel as XML. Builds are asynchronous: the
 * server starts a BuildThread keyed by a UUID in buildMap, and the client polls with pollBuild
 * until a result blob appears.
 */
package com.tridium.sedonanet;

import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.message.FoxTuple;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;
import com.tridium.fox.sys.BFoxChannel;
import com.tridium.nsedona.env.BufCompilerLog;
import com.tridium.nsedona.env.KitDb;
import com.tridium.nsedona.env.KitDb.KitSummary;
import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.nsedona.env.ManifestDb;
import com.tridium.nsedona.env.PlatformDb;
import com.tridium.nsedona.env.SedonaEnv;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.baja.file.FileUtil;
import javax.baja.log.Log;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

import sedona.Buf;
import sedona.Depend;
import sedona.KitPart;
import sedona.manifest.KitManifest;
import sedona.platform.PlatformDbException;
import sedona.platform.PlatformManifest;
import sedona.util.Version;
import sedona.xml.XElem;
import sedona.xml.XParser;
import sedona.xml.XWriter;

import sedonac.CompilerLog;

/**
 * BFoxSedonaEnvChannel implements the fox protocol for interfacing with the
 * sedona development environment.
 *
 */
public class BFoxSedonaEnvChannel extends BFoxChannel {

////////////////////////////////////////////////////////////////
//   Static Methods
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BFoxSedonaEnvChannel.class);

  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
//   Constructor
////////////////////////////////////////////////////////////////

  public BFoxSedonaEnvChannel() { super(Channel); init(); }

  /**
   * buildMap lives per channel instance and holds each BuildThread from the build command until
   * pollBuild collects its finished result.
   */
  private final void init() { buildMap = new HashMap(); }

////////////////////////////////////////////////////////////////
//   Process
////////////////////////////////////////////////////////////////

  public FoxResponse process(FoxRequest req) throws Throwable
  {
    String cmd = req.command;

    // Command names must match the strings the client methods pass to makeRequest exactly, and any
    // other name raises InvalidCommandException.
    if      ("kits"           .equals(cmd)) return kits(req);
    else if ("listKits"       .equals(cmd)) return listKits(req);

    else if ("platformManifest".equals(cmd)) return platformManifest(req);
    else if ("installPar"     .equals(cmd)) return installPar(req);
    else if ("extractPar"     .equals(cmd)) return extractPar(req);
    else if ("build"          .equals(cmd)) return build(req);
    else if ("pollBuild"      .equals(cmd)) return pollBuild(req);
    else if ("svmUri"         .equals(cmd)) return svmUri(req);

    else if ("extractKit"     .equals(cmd)) return extractKit(req);
    else if ("installKit"     .equals(cmd)) return installKit(req);

    else if ("installManifest".equals(cmd)) return installManifest(req);
    else if ("extractManifest".equals(cmd)) return extractManifest(req);

    else throw new InvalidCommandException(cmd);
  }

////////////////////////////////////////////////////////////////
// PlatformDb
////////////////////////////////////////////////////////////////

  public PlatformManifest platformManifest(String platformId)
  {
    // Returns null both when the server knows no such platform (no "manifest" blob) and when
    // sending or parsing fails, because the catch discards the exception.
    FoxRequest req = makeRequest("platformManifest");
    req.add("platformId", platformId);
    PlatformManifest pm = null;
    try
    {
      byte[] buf = sendSync(req).getBlob("manifest", null);
      if (buf != null)
      {
        // The blob is turned into text with the platform default charset before XML parsing.
        XParser p = XParser.make("manifest", new String(buf));
        pm = PlatformManifest.decodeXml(p.parse());
      }
    }
    catch (Exception e) { }
    return pm;
  }

  private final FoxResponse platformManifest(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);

    String platformId = req.getString("platformId");
    PlatformDb db = getServerSedonaEnv().platformDb();
    // For an unknown platform, or if encoding fails (the stack trace is printed), the reply
    // carries no "manifest" field, which the client reads as null.
    PlatformManifest pm = db.getPlatformManifest(platformId);
    if (pm != null)
    {
      Buf buf = null;
      try
      {
        buf = new Buf();
        XWriter out = new XWriter(buf.getOutputStream());
        pm.encodeXml(out);
        out.close();
        rsp.add("manifest", buf.trim());
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    return rsp;
  }

  public String svmUri(String platformId)
  {
    FoxRequest req = makeRequest("svmUri");
    req.add("platformId", platformId);
    try
    {
      FoxResponse rsp = sendSync(req);
      // Null when the reply lacks "uri" or when the request fails.
      return rsp.getString("uri", null);
    }
    catch (Exception e) { return null; }
  }

  private final FoxResponse svmUri(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);
    String platformId = req.getString("platformId");
    PlatformDb db = getServerSedonaEnv().platformDb();
    String uri = db.getSvmUri(platformId);
    rsp.add("uri", uri);
    return rsp;
  }

  public void installPar(ZipInputStream in)
  {
    try
    {
      FoxRequest req = makeRequest("installPar");

      Buf buf = new Buf();
      ZipOutputStream out = new ZipOutputStream(buf.getOutputStream());
      ZipEntry e = in.getNextEntry();
      // Rewrites every entry of the incoming archive into a new in-memory zip so the whole PAR can
      // be sent as one blob.
      while (e != null)
      {
        ZipEntry copy = new ZipEntry(e);
        copy.setCompressedSize(-1);  // recompressed here: the size read from the archive need not match
        out.putNextEntry(copy);
        FileUtil.pipe(in, out);
        in.closeEntry();
        out.closeEntry();
        e = in.getNextEntry();
      }
      // The caller's stream is closed here, so it cannot be read again after this call.
      in.close();
      out.close();

      req.add("par", buf.trim());
      sendSync(req);
    }
    catch (Exception e)
    {
      // Any failure, including a send error, reaches the caller as a PlatformDbException.
      throw new PlatformDbException(e);
    }
  }

  private final FoxResponse installPar(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);
    Buf buf = new Buf(req.getBlob("par"));
    // Rewinds to the first byte so the zip reader sees the whole archive.
    buf.seek(0);
    ZipInputStream in = new ZipInputStream(buf.getInputStream());

    PlatformDb db = getServerSedonaEnv().platformDb();
    db.installPar(in);
    return rsp;
  }

  public void extractPar(String id, File toFile)
  {
    FoxRequest req = makeRequest("extractPar");
    req.add("id", id);
    try
    {
      FoxResponse rsp = sendSync(req);
      Buf buf = new Buf(rsp.getBlob("par"));
      // Any failure, including a reply without a "par" blob, is rethrown unchecked.
      buf.writeTo(toFile);
    }
    catch (Exception e) { throw new RuntimeException(e); }
  }

  private final FoxResponse extractPar(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);

    SedonaEnv env = getServerSedonaEnv();

    String id = req.getString("id");
    // File.createTempFile needs a prefix of at least three characters, so an id shorter than that
    // fails here with IllegalArgumentException.
    File tempFile = File.createTempFile(id, ".par");
    try
    {
      env.platformDb().extractPar(id, tempFile);
      rsp.add("par", Buf.readFrom(tempFile).trim());
    }
    finally { if (!tempFile.delete()) tempFile.deleteOnExit(); }
    return rsp;
  }

////////////////////////////////////////////////////////////////
// Build
////////////////////////////////////////////////////////////////

  public File build(XElem def, CompilerLog log) throws Exception
  {
    FoxRequest req = makeRequest("build");

    Buf buf = new Buf();
    XWriter out = new XWriter(buf.getOutputStream());
    def.write(out);
    out.close();

    String type = null;
    String tempFileName = null;
    String tempFileExt = null;
    // The root element picks the build kind: sedonaApp gives type "app" and a .sab result file,
    // sedonaCode gives "scode" and .scode, and any other root is rejected before a request is
    // sent.
    if      ("sedonaApp" .equals(def.name())) { type = "app";   tempFileName = "app-";  tempFileExt = ".sab"; }
    else if ("sedonaCode".equals(def.name())) { type = "scode"; tempFileName = "kits-"; tempFileExt = ".scode"; }
    else throw new UnsupportedOperationException("Don't know how to build: " + def.name());
    req.add("type", type);

    log.out.println("Compiling remotely. This could take a few minutes...");

    // The definition is sent as text decoded with the default charset; the server parses it back
    // into an XElem.
    req.add("xml", new String(buf.trim()));
    FoxResponse rsp = sendSync(req);
    String buildId = rsp.getString("buildId", null);
    // Without a build id there is nothing to poll, so the build fails at once.
    if (buildId == null) throw new Exception("Remote host did not return a build id.");

    FoxRequest pollReq = makeRequest("pollBuild");
    pollReq.add("buildId", buildId);
    long startTime = System.currentTimeMillis();
    long nagTime   = startTime;
    // Polls are spaced by a fixed three-second sleep.
    long delay = 3000L;
    while(true)
    {
      rsp = sendSync(pollReq);

      // Completion is signalled only by a "result" blob; while the server thread is still running,
      // pollBuild answers with an empty response.
      if (rsp.getBlob("result",null) != null) break;

      long now = System.currentTimeMillis();
      long elapsed = now - startTime;
      // Prints a progress line at most about every ten seconds; ignoring request time, checks at
      // 3, 6, 9 and 12 s give the first message at 12 s (12000 > 10000), then at 24 s.
      if (now - nagTime > 10000L)
      {
        log.out.println("  Still compiling...");
        nagTime = now;
      }
      // Gives up once more than 240 seconds (four minutes) have passed since the first poll.
      if (elapsed > 240000L)
        throw new Exception("The build is taking a long time. Terminating provisioning");
      Thread.sleep(delay);
    }

    // The temp file is returned to the caller, who owns it; nothing here deletes it.
    File result = File.createTempFile(tempFileName, tempFileExt);
    new Buf(rsp.getBlob("result")).writeTo(result);
    // The server-side compiler output is echoed only after the result has been written.
    log.out.print(rsp.getString("log"));

    return result;
  }

  private final FoxResponse build(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);

    String xml = req.getString("xml");
    XElem def  = XParser.make("", xml).parse();
    // The type is passed through unchecked; an unknown value fails inside BuildThread.run and
    // surfaces when pollBuild calls makeResponse.
    String type = req.getString("type");

    BuildThread th = new BuildThread(def, type);
    // Registered before start so that a poll arriving at once can already find the thread.
    buildMap.put(th.buildId, th);
    th.start();

    rsp.add("buildId", th.buildId.encodeToString());
    return rsp;
  }

  private final FoxResponse pollBuild(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);

    String buildStr = req.getString("buildId");
    BUuid buildId = BUuid.make(buildStr);
    // The client's id string is parsed back into a BUuid, which serves as the map key.
    BuildThread th = (BuildThread)buildMap.get(buildId);
    // While the thread is alive, the empty response tells the client to keep polling. Once it has
    // ended, makeResponse supplies the result and log or rethrows the build error, and the entry
    // is removed only if makeResponse returns.
    if (!th.isAlive())
    {
      rsp = th.makeResponse(req);
      buildMap.remove(buildId);
    }
    return rsp;
  }

////////////////////////////////////////////////////////////////
// KitDb
////////////////////////////////////////////////////////////////

  public String[] kits()
  {
    // Yields an empty array, with the stack trace printed, when the request fails.
    String[] kits = new String[0];
    FoxRequest req = makeRequest("kits");
    try { kits = sendSync(req).listStrings("k"); }
    catch (Exception e) { e.printStackTrace(); }
    return kits;
  }

  private final FoxResponse kits(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);
    KitDb db = getServerSedonaEnv().kitDb();
    String[] kits = db.kits();
    // Each kit name becomes a repeated "k" field, which the client reads back with listStrings.
    for (int i=0; i<kits.length; ++i)
      rsp.add("k", kits[i]);
    return rsp;
  }

  public KitSummary[] listKits(String pattern) throws Exception
  {
    FoxRequest req = makeRequest("listKits");
    req.add("kit", pattern);
    FoxResponse rsp = sendSync(req);
    FoxTuple[] items = rsp.list("k");
    // The pattern goes to the server unchanged, and each returned tuple is rebuilt locally as a
    // Summary.
    Summary[] result = new Summary[items.length];
    for (int i=0; i<items.length; ++i)
      result[i] = new Summary((FoxMessage)items[i]);
    return result;
  }

  private final FoxResponse listKits(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);
    KitDb db = getServerSedonaEnv().kitDb();
    KitSummary[] list = db.list(req.getString("kit"));
    for (int i=0; i<list.length; ++i)
    {
      FoxMessage msg = new FoxMessage();
      KitSummary s = list[i];
      // These short field names ("n", "c", "v", "hn", "b" and repeated "d" for dependencies) are
      // the contract read by the Summary constructor, so both sides must change together.
      msg.add("n",  s.name());
      msg.add("c",  s.checksum());
      msg.add("v",  s.version().toString());
      msg.add("hn", s.hasNatives());
      msg.add("b",  s.buildTime());
      Depend[] depends = s.depends();
      for (int j=0; j<depends.length; ++j)
        msg.add("d", depends[j].toString());
      rsp.add("k", msg);
    }
    return rsp;
  }

  public boolean extractKit(Depend depend, OutputStream out) throws Exception
  {
    FoxRequest req = makeRequest("extractKit");
    req.add("depend", depend.toString());
    FoxResponse rsp = sendSync(req);
    byte[] blob = rsp.getBlob("kit", null);
    // False when the server's KitDb could not extract a matching kit; the caller's stream is
    // written but not closed.
    if (blob == null) return false;
    out.write(blob, 0, blob.length);
    return true;
  }

  private final FoxResponse extractKit(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);
    Depend depend = Depend.parse(req.getString("depend"));
    Buf buf = new Buf();
    KitDb db = getServerSedonaEnv().kitDb();
    // The blob is attached only on success, so its absence signals failure to the client.
    if (db.extractKit(depend, buf.getOutputStream()))
      rsp.add("kit", buf.trim());
    return rsp;
  }

  private final FoxRequest kitRequest(String cmd,
                                      String kit,
                                      int checksum,
                                      Version ver)
  {
    // Shared header for kit uploads; the version travels as a string and is rebuilt with new
    // Version on the server.
    FoxRequest req = makeRequest(cmd);
    req.add("kitName", kit);
    req.add("checksum", checksum);
    req.add("version", ver.toString());
    return req;
  }

  public void installKit(String kit, int checksum, Version ver, InputStream in)
    throws Exception
  {
    FoxRequest req = kitRequest("installKit", kit, checksum, ver);

    Buf buf = new Buf();
    // The whole kit stream is buffered in memory before it is sent.
    FileUtil.pipe(in, buf.getOutputStream());
    req.add("kit", buf.trim());

    sendSync(req);
  }

  private final FoxResponse installKit(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);
    String name      = req.getString("kitName");
    int checksum     = req.getInt("checksum");
    Version version  = new Version(req.getString("version"));
    Buf buf          = new Buf(req.getBlob("kit"));

    KitDb db = getServerSedonaEnv().kitDb();
    db.installKit(name, checksum, version, buf.getInputStream());

    return rsp;
  }

////////////////////////////////////////////////////////////////
// ManifestDb
////////////////////////////////////////////////////////////////

  public KitManifest extractManifest(KitPart kit)
  {
    FoxRequest req = makeRequest("extractManifest");
    // The part is sent by its key string, which the server turns back into a KitPart with
    // KitPart.parse.
    req.add("part", kit.key);

    try
    {
      FoxResponse rsp = sendSync(req);
      String manifest = rsp.getString("manifest", null);
      // A missing "manifest" field means the server's ManifestDb found nothing for this part.
      if (manifest == null) return null;
      else return KitManifest.fromXml(XParser.make("manifest", manifest).parse());
    }
    catch (Exception e)
    {
      // Failures are only traced and reported as null, the same result as "not found".
      if (log.isTraceOn()) log.trace("failed to extract " + kit, e);
      return null;
    }
  }

  private final FoxResponse extractManifest(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);

    SedonaEnv env = getServerSedonaEnv();

    KitPart part = KitPart.parse(req.getString("part"));
    ManifestDb db = env.manifestDb();
    KitManifest manifest = db.extractManifest(part);
    if (manifest != null)
    {
      Buf buf       = new Buf();
      XWriter out   = new XWriter(buf.getOutputStream());
      manifest.encodeXml(out);
      out.close();
      // Sent as a string, whereas installManifest sends its XML as a byte blob.
      rsp.add("manifest", new String(buf.trim()));
    }
    return rsp;
  }

  public boolean installManifest(KitManifest manifest)
  {
    FoxRequest req = makeRequest("installManifest");

    Buf buf     = new Buf();
    XWriter out = new XWriter(buf.getOutputStream());
    manifest.encodeXml(out);
    out.close();
    req.add("manifest", buf.trim());

    // False when the server reports failure, omits "success", or the request fails.
    try { return sendSync(req).getBoolean("success", false); }
    catch (Exception e)
    {
      if (log.isTraceOn()) log.trace("failed to install kit manifest: " + manifest, e);
      return false;
    }
  }

  private final FoxResponse installManifest(FoxRequest req) throws Exception
  {
    FoxResponse rsp = new FoxResponse(req);

    SedonaEnv env = getServerSedonaEnv();

    Buf buf       = new Buf(req.getBlob("manifest"));
    ManifestDb db = env.manifestDb();
    boolean success =
      db.installManifest(buf.getInputStream());
    rsp.add("success", success);
    return rsp;
  }

////////////////////////////////////////////////////////////////
// Utility
////////////////////////////////////////////////////////////////

  private final SedonaEnv getServerSedonaEnv()
  {
    // A new LocalSedonaEnv is created on every call, so handlers share no environment state
    // through it.
    return new LocalSedonaEnv();
  }

////////////////////////////////////////////////////////////////
// Inner Class
////////////////////////////////////////////////////////////////

  class BuildThread extends Thread
  {
    public BuildThread(XElem def, String type)
    {
      // init runs first so that buildId exists before it is used in the thread name.
      init();
      this.def  = def;
      this.type = type;
      setName("BuildThread: " + buildId);
    }

    private final void init()
    {
      this.buildId = BUuid.make();
      this.log = new BufCompilerLog();
    }

    public void run()
    {
      result = null;
      try
      {
        // On success result is the file the local environment built; any exception is kept in xErr
        // for makeResponse instead of ending the thread silently.
        if      ("app".equals(type))   result = getServerSedonaEnv().buildApp(def, log);
        else if ("scode".equals(type)) result = getServerSedonaEnv().buildScode(def, log);
        else throw new UnsupportedOperationException("Don't know how to build " + type);
      }
      catch (Exception e) { xErr = e; }
    }

    public FoxResponse makeResponse(FoxRequest req) throws Exception
    {
      // Rethrows the build's exception on the thread that handles the poll.
      if (xErr != null) throw xErr;

      try
      {
        FoxResponse rsp = new FoxResponse(req);
        rsp.add("result", Buf.readFrom(result).trim());
        rsp.add("log", log.getLogString());
        return rsp;
      }
      finally
      {
        // The result file is deleted once its bytes are in the response, even if reading them
        // fails.
        if (result != null) result.delete();
      }
    }

    /**
     * buildId and log are set in init; result and xErr are written by the build thread and read by
     * the polling thread only after isAlive reports false, and thread termination detected through
     * isAlive guarantees those writes are visible.
     */
    BUuid buildId;
    final XElem def;
    final String type;
    BufCompilerLog log;
    File result;
    Exception xErr;
  }

  private static class Summary extends KitSummary
  {
    public Summary(FoxMessage tup) throws Exception
    {
      // Reads the same short field names that the server-side listKits writes, with the build time
      // read back through getTime.
      this.name      = tup.getString("n");
      this.checksum  = tup.getInt("c");
      this.version   = new Version(tup.getString("v"));
      this.hasNatives= tup.getBoolean("hn");
      this.buildTime = tup.getTime("b");

      String[] spec = tup.listStrings("d");
      this.depends  = new Depend[spec.length];
      for (int i=0; i<spec.length; ++i)
        this.depends[i] = Depend.parse(spec[i]);
    }

    public String  name() { return name; }
    public int     checksum() { return checksum; }
    public Depend[] depends() { return depends; }
    public Version version() { return version; }
    public boolean hasNatives() { return hasNatives; }
    public long    buildTime() { return buildTime; }

    private final String name;
    private final int checksum;
    private final Version version;
    private final Depend[] depends;
    private final boolean hasNatives;
    private final long    buildTime;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  protected static final Log log = Log.getLog("sedona.foxenv");

  /**
   * Passed to the superclass as the channel name, so client and server must use the same value.
   */
  public static final String Channel = "sedonaenv";

  private Map buildMap;

}
