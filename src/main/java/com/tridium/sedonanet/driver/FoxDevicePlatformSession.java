/*
 * Carries out platform-session operations by forwarding them to the BFoxSoxChannel registered as
 * "foxsox" on the owning device's Fox session connection, tagging each call with this session. The
 * channel and the device's version info are fetched on first use and cached. getSchema builds the
 * schema from that version's kit list. File transfers go through the inner Transfer, which
 * forwards to the same channel with its headers and listener. close asks the channel to end the
 * session by its id.
 */
package com.tridium.sedonanet.driver;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.nsedona.sox.PlatformSession;

import java.util.Properties;

import sedona.KitPart;
import sedona.Schema;
import sedona.sox.ISoxComm;
import sedona.sox.KitVersion;
import sedona.sox.SoxFile;
import sedona.sox.VersionInfo;

/**
 * FoxDevicePlatformSession provides an implementation of the nsedona 
 * PlatformSession API using SoxChannel operations over the Fox channel 
 * of a Niagara Fox session.
 */
public final class FoxDevicePlatformSession
  extends PlatformSession
{
  ///////////////////////////////////////////////////////////////
  // API
  ///////////////////////////////////////////////////////////////

  public final BFoxSoxChannel getChannel()
  {
    // The channel is looked up once and reused; a null result is looked up again on the next call.
    if (channel == null)
      channel = getChannel(device);
      
    return channel;
  }

  public final VersionInfo getVersionInfo()
    throws Exception
  {
    // Version info is requested from the device only on the first call and then cached for the
    // life of the session; getSchema reuses it.
    if (version == null)
      version = getChannel().versionInfo(this);

    return version;
  }

  public final Schema getSchema()
    throws Exception
  {
    VersionInfo vers = getVersionInfo();
    KitVersion[] kv = vers.kits;
    // One KitPart per reported kit, in the same order, built from its name, checksum and version;
    // three kits give three parts.
    KitPart[] kp = new KitPart[kv.length];
    for (int i=0; i<kv.length; ++i)
      kp[i] = new KitPart(kv[i].name, kv[i].checksum, kv[i].version);
    
    try
    {
      return Schema.load(kp);
    }
    catch (Schema.MissingKitManifestException e)
    {
      // Missing manifests named by the exception are resolved and the load is tried exactly once
      // more; a second failure propagates to the caller.
      resolveMissingManifests(e.parts);
      return Schema.load(kp);
    }
  }
  
  public final void saveApp()
    throws Exception
  {
    getChannel().saveApp(this);
  }

  public final void restart()
    throws Exception
  {
    getChannel().restart(this);
  }

  /**
   * Close this session and dispose the resources in use by it.
   */
  public final void close()
  {
    try
    {
      // Exceptions raised while closing are not passed to the caller: a NullPointerException is
      // dropped and any other is printed.
      getChannel().closeSession(sessionId);
    }
    catch (NullPointerException e)
    {
      // ignored
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final FileTransfer makeFileTransfer(
    Properties headers, ISoxComm.TransferListener listener)
  {
    return new Transfer(headers, listener);
  }

  ///////////////////////////////////////////////////////////////
  // Channel access
  ///////////////////////////////////////////////////////////////

  public static final BFoxSoxChannel getChannel(BISedonaDevice device)
  {
    // The device's session must be a BFoxSession; the channel is found on its connection by name
    // "foxsox" and type BFoxSoxChannel.
    BFoxSession session = (BFoxSession)device.getDevice().getSession();
    return (BFoxSoxChannel)session.getConnection().getChannels().get("foxsox", BFoxSoxChannel.TYPE);
  }

  public final int sessionId()
  {
    return sessionId;
  }

  
  ///////////////////////////////////////////////////////////////  
  // Transfer
  ///////////////////////////////////////////////////////////////
  
  class Transfer
    implements FileTransfer
  {
    public void getFile(String path, SoxFile file)
      throws Exception
    {
      // The owning session is passed along so the channel can identify which session the transfer
      // belongs to.
      owner.getChannel().getFile(owner, path, file, headers, listener);
    }
    
    public void putFile(SoxFile file, String path)
      throws Exception
    {
      owner.getChannel().putFile(owner, file, path, headers, listener);
    }
    
    public void renameFile(String from, String to)
      throws Exception
    {
      // Renames carry no headers or listener, unlike gets and puts.
      owner.getChannel().renameFile(owner, from, to);
    }
   
    ///////////////////////////////////////////////////////////////  
    // Private
    ///////////////////////////////////////////////////////////////
  
    final FoxDevicePlatformSession owner;
    final Properties headers;
    final ISoxComm.TransferListener listener;

    public Transfer(Properties headers, ISoxComm.TransferListener listener)
    {
      // Binds the transfer to the enclosing session instance, whose channel every operation uses.
      this.owner = FoxDevicePlatformSession.this;
      this.headers = headers;
      // A null listener is swapped for a no-op one, so the channel can always report progress
      // without checking for null.
      if (listener == null)
      {
        listener = new ISoxComm.TransferListener()
        {
          public final void progress(int n, int totalN)
          {
          }
        };
      }
      this.listener = listener;
    }
  }    
  
  ///////////////////////////////////////////////////////////////
  // Logging
  ///////////////////////////////////////////////////////////////

  private final void log(String msg)
  {
    System.out.println("foxsox [" + sessionId + "] " + msg);
  }

  ///////////////////////////////////////////////////////////////
  // Ctor
  ///////////////////////////////////////////////////////////////

  public FoxDevicePlatformSession(BISedonaDevice device, int sessionId)
  {
    super(device);
    this.device = device;
    this.sessionId = sessionId;
  }
  
  ///////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////
  
  private final BISedonaDevice device;
  /**
   * Identifies this session to the channel; close ends the channel session with this id.
   */
  private final int sessionId;
  /**
   * Cache filled by getChannel(); stays null until first use.
   */
  private BFoxSoxChannel channel;
  private VersionInfo version;
  
}
