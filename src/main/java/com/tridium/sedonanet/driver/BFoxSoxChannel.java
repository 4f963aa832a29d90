/*
 * A Fox channel named "foxsox" that carries Sedona platform session operations between two Fox
 * endpoints. Public methods are the calling side: they build requests or circuits tagged with a
 * session id and send them. Private overloads with the same names are the serving side, reached
 * through process for sync requests and through circuitOpened for file transfers, and they act on
 * PlatformSession objects kept in the sessions map. "open" registers a session under a new id,
 * "close" removes it, and losing the Fox session closes all of them. A file transfer circuit
 * carries an id message, then a request, then progress messages, ending with one whose EOF is
 * true.
 */
package com.tridium.sedonanet.driver;

import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.message.FoxTuple;
import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;
import com.tridium.fox.sys.BFoxChannel;
import com.tridium.nsedona.sox.PlatformSession;

import java.util.Properties;

import javax.baja.naming.BOrd;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IntHashMap;

import sedona.Buf;
import sedona.sox.ISoxComm;
import sedona.sox.KitVersion;
import sedona.sox.SoxFile;
import sedona.sox.VersionInfo;
import sedona.util.Version;

public class BFoxSoxChannel
  extends BFoxChannel
{
  //////////////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxSoxChannel.class);

  //////////////////////////////////////////////////////////////////////////
  // Constants
  //////////////////////////////////////////////////////////////////////////

  public static final String Channel = "foxsox";

  //////////////////////////////////////////////////////////////////////////
  // Construction
  //////////////////////////////////////////////////////////////////////////
  
  /** 
   * BFoxChannel defaults.
   */
  public BFoxSoxChannel()
  {
    // Registers this channel under the name "foxsox", which both ends must use.
    super(Channel);

    // Session ids start probing at 0.
    sessions  = new IntHashMap();
    nextId    = 0;
  }
  
  //////////////////////////////////////////////////////////////////////////
  // BFoxChannel
  //////////////////////////////////////////////////////////////////////////

  /**
   * Process inbound sync requests.
   */
  public FoxResponse process(FoxRequest req)
    throws Throwable
  {
    // Dispatches sync commands by exact name to the private serving handlers, and any other name
    // raises InvalidCommandException.
    final String cmd = req.command;
    if (cmd.equals("open")) return openSession(req);
    if (cmd.equals("close")) return closeSession(req);
    if (cmd.equals("versionInfo")) return versionInfo(req);
    if (cmd.equals("saveApp")) return saveApp(req);
    if (cmd.equals("restart")) return restart(req);
    if (cmd.equals("renameFile")) return renameFile(req);
    throw new InvalidCommandException(cmd);
  }

  /**
   * Process a circuit request.
   */
  public void circuitOpened(FoxCircuit circuit)
    throws Throwable
  {
    // Only getfile and putfile travel over circuits, because they stream progress messages before
    // the final reply.
    final String cmd = circuit.command;
    if (cmd.equals("getfile"))
      getFile(circuit);
    else if (cmd.equals("putfile"))
      putFile(circuit);
    else
      throw new InvalidCommandException(cmd);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // BISedonaChannel API
  //////////////////////////////////////////////////////////////////////////

  public int openSession(BISedonaDevice device, BUsernameAndPassword password)
    throws Exception
  { 
    // Sends the device's handle ord so the serving side can resolve the same component.
    // Credentials are optional, and the returned id must accompany every later request for this
    // session.
    FoxRequest req = makeRequest("open");
    req.add("ord", ((BComponent)device).getHandleOrd().encodeToString());
    if (password != null) req.add("creds", password.encodeCredentials());
    FoxResponse res = sendSync(req);
    return res.getInt("id");
  }
  
  private final FoxResponse openSession(FoxRequest req)
    throws Exception
  {
    FoxResponse res = new FoxResponse(req);
    // Resolves the sent ord in this channel's space and expects a BISedonaDevice there. With no
    // "creds" blob the platform session is opened with a null password.
    BOrd ord = (BOrd)BOrd.DEFAULT.decodeFromString(req.getString("ord"));
    BISedonaDevice device = (BISedonaDevice)ord.get(getSpace());
    BUsernameAndPassword password = null;
    byte[] blob = req.getBlob("creds", null);
    if (blob != null) password = 
      (BUsernameAndPassword)new BUsernameAndPassword().decodeCredentials(blob);
    PlatformSession ses = device.openPlatformSession(password);
    // Puts the new id into the response, which the calling openSession reads back as "id".
    registerSession(ses, res);
    return res;
  }
  
  public void closeSession(int sessionId)
    throws Exception
  {
    FoxRequest req = makeRequest("close");
    req.add("id", sessionId); 
    sendSync(req);
  }
  
  private final FoxResponse closeSession(FoxRequest req)
    throws Exception
  {
    FoxResponse res = new FoxResponse(req);
    int id = req.getInt("id");
    PlatformSession ses = unregisterSession(id);
    // An unknown or already closed id yields null and the close still succeeds.
    if (ses != null) ses.close();
    return res;  
  }
  
  public void sessionClosed(Throwable cause)
    throws Exception
  {
    // The sessions are copied out and the map is cleared under the lock, and the copies are closed
    // outside it, so closing never holds the lock.
    PlatformSession[] all;
    synchronized(sessions)
    {
      all = new PlatformSession[sessions.size()];
      all = (PlatformSession[])sessions.toArray(all);
      sessions.clear();
    }
    for (int i=0; i<all.length; ++i)
      all[i].close();
    
    super.sessionClosed(cause);    
  }
  
  private final void registerSession(PlatformSession ses, FoxResponse res)
  {
    int id;
    synchronized(sessions)
    {
      // Probes upward from nextId past ids already in use, wrapping modulo Integer.MAX_VALUE - 1.
      // Example: nextId 5 with 5 and 6 taken gives id 7, and nextId becomes 8.
      for (id=nextId; sessions.get(id) != null; id=(id+1) % (Integer.MAX_VALUE - 1)) ;
      nextId = id+1;
      sessions.put(id, ses);
    }
    res.add("id", id);
  }
  
  private final PlatformSession unregisterSession(int id)
  {
    synchronized(sessions)
    {
      return (PlatformSession)sessions.remove(id);
    }
  }
  
  private final FoxRequest initRequest(String command, int sessionId)
  { 
    // Every per-session request carries the session id under "id", which the serving getSession
    // reads.
    FoxRequest req = makeRequest(command);
    req.add("id", sessionId);
    return req;
  }

  private final void initCircuit(FoxCircuit circuit, int sessionId)
    throws Exception
  {
    // This must be the first message on a circuit, because the serving getSession(circuit) reads
    // exactly one message to find the session.
    FoxRequest req = initRequest("initcircuit", sessionId);
    circuit.writeMessage(req);
    circuit.flush();
  }

  private final PlatformSession getSession(FoxMessage msg)
    throws Exception
  {
    int id = msg.getInt("id");
    synchronized(sessions)
    {
      // Returns null when no session is registered under the id.
      return (PlatformSession)sessions.get(id);
    }
  }
  
  private final PlatformSession getSession(FoxCircuit circuit)
    throws Exception
  {
    // Consumes the initcircuit message, so the next readMessage on the circuit returns the actual
    // request.
    FoxMessage msg = circuit.readMessage();
    return getSession(msg);
  }
  
  public VersionInfo versionInfo(FoxDevicePlatformSession session)
    throws Exception
  {
    FoxRequest req = initRequest("versionInfo", session.sessionId());
    FoxResponse res = sendSync(req);
    String platformId = res.getString("platformId");
    int scodeFlags = res.getInt("scodeFlags");
    // Each kit comes back as a "kitVersion" tuple, in the order the serving side added them.
    FoxTuple[] kits = res.list("kitVersion");
    KitVersion[] versions = new KitVersion[kits.length];
    for (int i=0; i<kits.length; ++i)
    {
      FoxMessage kit = (FoxMessage)kits[i];
      String name      = kit.getString("name");
      int    checksum  = kit.getInt("checksum");
      String versionStr = kit.getString("version");
      versions[i] = new KitVersion(name, checksum, new Version(versionStr));
    }
    return new VersionInfo(platformId, scodeFlags, versions);
  }
  
  private final FoxResponse versionInfo(FoxRequest req)
    throws Exception
  {
    FoxResponse res = new FoxResponse(req);
    VersionInfo version = getSession(req).getVersionInfo();
    res.add("platformId", version.platformId);
    res.add("scodeFlags", version.scodeFlags);
    for (int i=0; i<version.kits.length; ++i)
    {
      // Each kit is nested as its own message named "kitVersion", the name the calling side lists
      // them by.
      FoxMessage kit = new FoxMessage("kitVersion");
      kit.add("name", version.kits[i].name);
      kit.add("checksum", version.kits[i].checksum);
      kit.add("version", version.kits[i].version.toString());
      res.add(kit);
    }
    return res;
  }
  
  public void saveApp(FoxDevicePlatformSession session)
    throws Exception
  {
    FoxRequest req = initRequest("saveApp", session.sessionId());
    sendSync(req);
  }
  
  private final FoxResponse saveApp(FoxRequest req)
    throws Exception
  {
    FoxResponse res = new FoxResponse(req);
    getSession(req).saveApp();
    return res;
  }

  public void restart(FoxDevicePlatformSession session)
    throws Exception
  {
    FoxRequest req = initRequest("restart", session.sessionId());
    sendSync(req);
  }
  
  private final FoxResponse restart(FoxRequest req)
    throws Exception
  {
    FoxResponse res = new FoxResponse(req);
    getSession(req).restart();
    return res;
  }

  public void getFile(FoxDevicePlatformSession session, String uri, 
                      SoxFile dst, Properties prop,
                      ISoxComm.TransferListener listener)
    throws Exception
  {
    FoxCircuit circuit = openCircuit("getfile");
    try
    {  
      // initialize circuit
      initCircuit(circuit, session.sessionId());
      
      // send request
      FoxMessage req = new FoxMessage("req");
      req.add("uri", uri);
      circuit.writeMessage(req);
      circuit.flush();
      
      // read progress messages until the EOF response with the file
      FoxMessage res = circuit.readMessage();
      // Progress messages lack EOF, which defaults to false. The loop ends at the final reply,
      // which carries EOF true.
      while (!res.getBoolean("EOF", false))
      {
        listener.progress(res.getInt("bytes"), res.getInt("total"));
        res = circuit.readMessage();
      }
      // Throws when the serving side recorded an error, so dst is opened for writing only after a
      // successful transfer.
      checkStatus(res);
      Buf buf = new Buf(res.getBlob("file"));
      dst.open("w");
      dst.write(0, buf, buf.size());
    }
    finally
    {
      dst.close();
      circuit.close();
    }
  }
  
  private final void getFile(FoxCircuit circuit)
    throws Exception
  {
    // get session, and uri to get
    PlatformSession session = getSession(circuit);
    // The second message on the circuit carries the uri, following the initcircuit message.
    String uri = circuit.readMessage().getString("uri");

    // initialize our file transfer
    PlatformSession.FileTransfer xfer = 
      session.makeFileTransfer(null, new XferListener(circuit));

    // get file
    Buf buf = new Buf();
    FoxMessage res = new FoxMessage();
    // EOF is set before the transfer is attempted, so the final reply ends the client's loop even
    // when it carries an error.
    res.add("EOF", true);
    try
    {
      xfer.getFile(uri, SoxFile.make(buf));
      res.add("file", buf.trim());
    }
    catch(Exception e)
    {
      handleException(res, e);
    }
    finally
    {
      // Written in finally so the caller always gets a final reply, whether the transfer succeeded
      // or failed.
      circuit.writeMessage(res);
      circuit.flush();
    }
  }
  
  public void putFile(FoxDevicePlatformSession session, SoxFile src, String uri,
                      Properties prop, ISoxComm.TransferListener listener)
    throws Exception
  {
    FoxCircuit circuit = openCircuit("putfile");
    try
    {
      // initialize circuit
      initCircuit(circuit, session.sessionId());
      
      // read file
      Buf buf = new Buf();
      src.open("r");
      // The whole source file is read into memory and sent as one blob in the request.
      src.read(0, buf, src.size());
  
      // send request
      FoxMessage req = new FoxMessage("req");
      req.add("uri", uri);
      req.add("file", buf.trim());
      circuit.writeMessage(req);
      circuit.flush();
      
      // read progress messages until the EOF response
      FoxMessage res = circuit.readMessage();
      while (!res.getBoolean("EOF", false))
      {
        listener.progress(res.getInt("bytes"), res.getInt("total"));
        res = circuit.readMessage();
      }
      checkStatus(res);
    }
    finally
    {
      src.close();
      circuit.close();
    }
  }
  
  private final void putFile(FoxCircuit circuit)
    throws Exception
  {
    // get session, file, and uri
    PlatformSession session = getSession(circuit);
    FoxMessage req = circuit.readMessage();
    String uri = req.getString("uri");
    // The file arrives whole in the request blob, and the serving side then writes it to uri
    // through the platform session.
    Buf buf = new Buf(req.getBlob("file"));
    
    // initialize our file transfer
    PlatformSession.FileTransfer xfer = 
      session.makeFileTransfer(null, new XferListener(circuit));
      
    // put file
    FoxMessage res = new FoxMessage();
    res.add("EOF", true);
    try
    {
      xfer.putFile(SoxFile.make(buf), uri);
    }
    catch(Exception e)
    {
      handleException(res, e);
    }
    finally
    {
      circuit.writeMessage(res);
      circuit.flush();
    }
  }
  
  public void renameFile(FoxDevicePlatformSession session, String fromUri, String toUri)
    throws Exception
  {
    FoxRequest req = initRequest("renameFile", session.sessionId());
    req.add("fromUri", fromUri);
    req.add("toUri", toUri);
    sendSync(req);
  }
  
  private final FoxResponse renameFile(FoxRequest req)
    throws Exception
  {
    FoxResponse res = new FoxResponse(req);
    PlatformSession session = getSession(req);
    String fromUri = req.getString("fromUri");
    String toUri = req.getString("toUri");
    PlatformSession.FileTransfer xfer = 
      session.makeFileTransfer(null, null);
      
    xfer.renameFile(fromUri, toUri);
    return res;
  }

  private final void handleException(FoxMessage res, Exception e)
  {
    // The error is recorded as fields on the final message, and the calling side's checkStatus
    // turns it back into an exception.
    res.add("status", "error");
    res.add("msg", e.getMessage());
  }  
  
  private final void checkStatus(FoxMessage res)
    throws Exception
  {
    String status = res.getString("status", null);
    // Any status field counts as failure. Example: status "error" with msg "not found" throws
    // "error: not found".
    if (status != null) throw new Exception(status+": "+res.getString("msg"));
  }

//////////////////////////////////////////////////////////////////////////
// Inner Classes
//////////////////////////////////////////////////////////////////////////

  class XferListener
    implements ISoxComm.TransferListener
  {
    /**
     * Writes each progress update as a "progress" message. Write errors are printed and do not
     * stop the transfer.
     */
    public XferListener(FoxCircuit circuit) { this.circuit = circuit; }
    public void progress(int bytes, int total)    
    {
      FoxMessage res = new FoxMessage("progress");
      res.add("bytes", bytes);
      res.add("total", total);
      try
      {
        circuit.writeMessage(res);
        circuit.flush();
      }
      catch(Exception e) { e.printStackTrace(); }
    }
    final FoxCircuit circuit;
  }

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

  private IntHashMap sessions;
  /**
   * The next candidate id for registerSession. It only moves forward until the modulo wraps it.
   */
  private int nextId;
}
