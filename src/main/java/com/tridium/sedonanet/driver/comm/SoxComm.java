package com.tridium.sedonanet.driver.comm;

import com.tridium.nsedona.util.StringUtil;
import com.tridium.sedonanet.driver.BSedonaAddress;
import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.baja.log.Log;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;

import sedona.dasp.DaspMessage;
import sedona.dasp.DaspSession;
import sedona.dasp.DaspSocket;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

/**
 * SoxComm manages the DASP sessions and SOX messaging
 * for a network.
 */
public class SoxComm
{

  /*
   * Public methods
   */

  public void start()
    throws Exception
  {
    this.transactionManager.start();

    // The socket must be open before the receive driver is built, because the driver keeps this
    // exact socket.
    this.daspSocket = DaspSocket.open(-1, null, 13);

    // Start up the socket receive thread
    this.rcvDriver = new SoxReceiveDriver(this.daspSocket);
    // The receive thread must be running before requests are sent, because it is what wakes
    // waiting transactions.
    this.rcvThread = new Thread(this.rcvDriver, this.network.getName() + ":SoxRcv");
    this.rcvThread.start();
    this.rcvThread.setPriority(Thread.NORM_PRIORITY);

    // SoxConnect task
    this.soxConnect = new SoxConnect(this);
    this.soxThread = new Thread(this.soxConnect, this.network.getName() + ":SoxConnect");
    this.soxThread.start();
    this.soxThread.setPriority(Thread.NORM_PRIORITY);

    // Set last, so sendRequest rejects callers until both worker threads have started.
    this.commStarted = true;
  }


  public void stop()
    throws Exception
  {
    // One done flag is shared by both worker threads, so this single write ends both loops; each
    // run() sets it back to false on entry.
    this.done = true;

    // Shut down the receive thread
    if (this.rcvThread != null)
    {
      this.rcvDriver.stop();
      // The interrupt wakes a thread blocked in wait(); the loop then sees done and exits.
      this.rcvThread.interrupt();
    }

    // Here, stop the SoxConnect thread
    if (this.soxThread != null)
    {
      this.soxConnect.stop();
      this.soxThread.interrupt();
    }

    this.transactionManager.stop();

    // The socket is closed after the workers are told to stop. After this, getCommSession returns
    // null and marks the device with pingFail.
    this.daspSocket.close();
    this.commStarted = false;
  }

  public SoxMsg sendRequest(BSedonaBaseDevice dev, SoxMsg msg)
    throws Exception
  {
    return sendRequest(dev, msg, false);
  }


  public SoxMsg sendRequestSynch(BSedonaBaseDevice dev, SoxMsg msg)
    throws Exception
  {
    return sendRequest(dev, msg, true);
  }


  /**
   * On the asynchronous path, the first request to a device with no live session throws
   * NoSessionException while the connect is queued. Later calls succeed once SoxConnect has stored
   * the session.
   */
  private final SoxMsg sendRequest(BSedonaBaseDevice dev, SoxMsg msg,
                                   boolean connectImmediately)
    throws Exception
  {
    if (!this.commStarted)
    {
      // SoxComm not started
      throw new BajaRuntimeException("SoxComm not started.");
    }

    SoxCommSession commSession = getCommSession(dev, connectImmediately);
    if (commSession == null)
    {
      throw new NoSessionException("No Session for " + dev.getName());
    }

    return (SoxMsg)commSession.request(msg);
  }


  private final void receiveSoxMessage(SoxMsg msg)
  {
    if (msg.isRequest())
    {
      /*
       * Unsolicited message
       */
      handleUnsolicited(msg);
    }
    else
    {
      handleResponse(msg);
    }
  }

  /**
   * Gets the {@code SoxCommSession} for the device passed in. If we need to create a new session, it
   * is done asynchronously (i.e. we return null, but queue a request to create a new session)
   */
  public SoxCommSession getCommSession(BSedonaBaseDevice dev)
  {
    return getCommSession(dev, /* make session synch: */ false);
  }

  /**
   * Get the DaspSession associated with the device passed in, use this versus
   * directly polling dsHash so synchronization is maintained.
   */
  public DaspSession getDaspSession(BSedonaBaseDevice dev)
  {
    SoxCommSession commSession = getCommSession(dev, /* make session synch: */ false);
    return (commSession != null) ? commSession.session : null;
  }

  /**
   * Get the SoxClient associated with the device passed in, use this versus
   * directly polling dsHash so synchronization is maintained.
   */
  public SoxClient getSoxClient(BSedonaBaseDevice dev)
    throws Exception
  {
    // This blocks on the SoxConnect monitor while a new session is connected.
    SoxCommSession commSession = getCommSession(dev, /* make session synch: */ true);
    if (commSession == null)
    {
      throw new NoSessionException("getSoxClient():Cannot create/find SoxCommSession");
    }

    // The client is built once per SoxCommSession. A reconnect creates a new SoxCommSession, so it
    // gets a new client.
    if (commSession.soxClient == null)
    {
      // Construct the SoxClient once and cache it on the session.
      commSession.soxClient = new SoxClient(this.daspSocket,
                                            dev.getAddress().getInetAddress(),
                                             dev.getAddress().getSoxPort(),
                                             dev.getCredentials().getUsername(),
                                             dev.getCredentials().getPassword().getString());

      // Associate the client with its session
      commSession.soxClient.setComm(commSession);

      // Runs only when the client is first created, not on cached returns.
      commSession.soxClient.readVersion();
    }
    return commSession.soxClient;
  }

  /**
   * Peek for the {@code SoxCommSession}, if it's not there, then don't do any "heroics"
   * to bring it up so we can communicate with the device (compared to getCommSession that is
   * more like an previousSession.createNewSessionIfNeeded() )
   */
  public SoxCommSession peekCommSession(BSedonaBaseDevice dev)
  {
    // This never queues a connect, but it still drops stale entries (null or closed session) from
    // dsHash.
    SoxCommSession commSession = (SoxCommSession) dsHash.get(dev.getAddress());
    DaspSession ds;
    if (commSession != null)
    {
      ds = commSession.session;
      if (ds == null)
      {
        dsHash.remove(dev.getAddress());
      }
      else if (ds.isClosed())
      {
        dsHash.remove(dev.getAddress());
      }
      else
      {
        return commSession;
      }
    }
    return null; // not ready
  }

  public DaspSession peekDaspSession(BSedonaBaseDevice dev)
  {
    SoxCommSession commSession = (SoxCommSession) dsHash.get(dev.getAddress());
    DaspSession ds;
    if (commSession == null)
    {
      return null;
    }

    ds = commSession.session;
    if (ds == null || ds.isClosed())
    {
      // Drop entries without a usable session
      dsHash.remove(dev.getAddress());
      return null;
    }

    return ds;

  }

  public SoxClient peekSoxClient(BSedonaBaseDevice dev)
  {
    SoxCommSession commSession = peekCommSession(dev);
    return (commSession == null) ?
            null :
            commSession.soxClient;
  }


  /**
   * Initialize the DaspSession and add it to the session hashtable if successful.
   * Throws if the connection fails.
   */
  void connectSession(SoxCommSession commSession, Hashtable options) throws Exception
  {
    BSedonaAddress address = commSession.device.getAddress();
    BUsernameAndPassword credentials = commSession.device.getCredentials();

    // If connect throws, dsHash and the device are left unchanged.
    DaspSession ds =
      daspSocket.connect(address.getInetAddress(),
                          address.getSoxPort(),
                          credentials.getUsername(),
                          credentials.getPassword().getString(),
                          options);
    ds.userData = commSession.device;
    ds.traceSend = ds.traceReceive = commSession.device.getTraceDasp();

    // Register our SessionClosed listener.
    ds.listener = new SessionClosedListener();

    // Save the session to our internal association
    commSession.session = ds;
    // The entry is stored before pingOk and resubscribe run.
    dsHash.put(address, commSession);

    commSession.device.pingOk();
    commSession.device.resubscribe();
  }

  /**
   * The session is no longer needed; schedule it to be closed.
   */
  public void endSession(BSedonaBaseDevice dev)
  {
    // The session is closed on the SoxConnect thread.
    soxConnect.disconnectDevice(dev);
  }




  /*
   * Private methods
   */


  /**
   * Get the {@code SoxCommSession} object associated with the device passed in.
   *
   * @param dev the {@code BSedonaBaseDevice} we need a {@code SoxCommSession} for
   * @param makeSynch if true, will synchronously create the {@code DaspSession} and
   *                  the {@code SoxCommSession} objects to the device
   */
  private final SoxCommSession getCommSession(BSedonaBaseDevice dev, boolean makeSynch)
  {
    // An entry whose session is null or closed is removed so that a new connect can replace it.
    SoxCommSession commSession = (SoxCommSession) dsHash.get(dev.getAddress());
    if (commSession != null)
    {
      DaspSession ds = commSession.session;
      if (ds == null)
      {
        dsHash.remove(dev.getAddress());
      }
      else if (ds.isClosed())
      {
        dsHash.remove(dev.getAddress());
      }
      else
      {
        return commSession;
      }
    }

    // With a closed socket no connect is attempted. The device is marked failed and callers get
    // null.
    if (this.daspSocket.isClosed())
    {
      dev.pingFail("Socket is closed.");
      return null; // not ready
    }

      if (xdbg())
      {
        BSedonaAddress addr = dev.getAddress();
        try
        { log.trace("No session match in dsHash: dev addr="+addr+"; hC="+addr.hashCode()+"; hK="+addr.hashKey()); }
        catch (Exception e)
        { log.trace("No session match in dsHash: dev addr="+addr+"; hC="+addr.hashCode()+"; hK="+e.toString()); }

        dumpDsHash(); // debugging
      }

    // The synchronous path returns null if the connect fails. The asynchronous path always returns
    // null, and a repeat queueing is ignored while the device is already pending.
    if (makeSynch)
    {
      return soxConnect.connectDeviceSynch(dev);
    }
    else
    {
      // asynchronously try and connect
      soxConnect.connectDevice(dev);
      return null; // not ready because it was asynchron.
    }
  }


  /**
   * handleResponse
   */
  private final void handleResponse(SoxMsg res)
  {
    // Only the low byte identifies the transaction; for example, replyNum 0x1A3 matches
    // transaction 0xA3 (163).
    int txId = res.replyNum() & 0xff;
    SoxTransaction xact = transactionManager.getTransactionMatch(txId);
    // A late reply whose transaction has already ended lands here and is dropped.
    if (xact == null)
    {
      log.warning("Received response message with no matching transaction.\n"+res);
      return;
    }
    if (network.getLinkDebug())
      log.trace(StringUtil.timeStampMSec() + ": xact delta "+xact.delta);

    // Wake up the transaction object.
    synchronized(xact)
    {
      // Cleared before notify so that the woken thread can tell a reply from a timeout.
      xact.timeOut = false;

      // Check if response is an exception (failed).
      // Else attach response msg to transaction for receipt by calling thread.
      if (res.isFailed())
      {
        // Hand the failure to the waiting thread as an ErrorResponseException.
        res.seek(2);
        String excitStr = "replyNum:0x" + Integer.toHexString(res.replyNum());
        // If the error string cannot be read, the exception still carries the replyNum alone.
        try
        {
          String err = res.str();
          excitStr += " err:" + err;
        }
        catch (IOException ioe)
        {
        }
        xact.exception = new ErrorResponseException(excitStr);
        xdbg("%%N-"+xact.tag);
      }
      else
      {
        // A normal return message
        xact.responseMessage = res;
        xdbg("%%N+"+xact.tag);
      }

      // notify wakes one thread, so only one waiter is expected per transaction.
      xact.notify();
    }
  }


  /**
   * Handle an unsolicited incoming message.
   */
  private final void handleUnsolicited(SoxMsg msg)
  {
    int cmdNum = msg.getCommand();
    SoxCommSession commSession;
    BSedonaBaseDevice dev = msg.device;
    // now find the associated commSession
    commSession = (SoxCommSession) dsHash.get(dev.getAddress());
    // Any unsolicited message refreshes the session's last-communication time.
    if (commSession != null) commSession.lastCommTicks = Clock.ticks();
    switch(cmdNum)
    {
      case 101:
      {
        // Component events.
        // Apply the event to the SoxClient cache, then pass it on to the device.

        boolean hasExts = false;
        if ( commSession != null )
        {
          try
          {
            // Skip the two header bytes to read the component id.
            msg.seek(2);
            int id = msg.u2();

            // Determine if the component has any subscriptions
            SoxComponent scomp = commSession.soxClient.cache(id);
            hasExts = ( (scomp!=null) ? (scomp.subscription() != 0) : false );

            // u2() moved the cursor, so rewind to the same place for applyToCache.
            msg.seek(2);
            commSession.soxClient.applyToCache(msg, false);
          }
          catch (Exception e)
          {
            log.message("Cannot apply event to SoxClient cache:", e);
          }
        }

        /*
         * Rewind the msg cursor to the start of the message.
         */
        msg.seek(0);
        // The event reaches the device even when there is no session or the cache update failed.
        dev.receiveEvent(msg, hasExts);
      }
      break;

      case 122:
      {
        // file close
        if (commSession != null)
        {
          commSession.fileTransfer.receiveClose(msg);
        }
      }
      break;

      case 107:
      {
        // file chunk
        if (commSession != null)
        {
          commSession.fileTransfer.receiveChunk(msg);
        }
      }
      break;

      default:
      {
        log.warning("Received unhandled message type.\n"+msg);
      } // default branch
    } // switch
  }


  /**
   * Locks this SoxComm, but is called while the SoxConnect monitor is held, so the lock order is
   * SoxConnect then SoxComm.
   */
  private final synchronized void clearUnusedSessions()
  {
    DaspSession ds;
    SoxCommSession commSession;
    Iterator it = new Vector(this.dsHash.keySet()).iterator();  // a copy: other threads add and remove
    while( it.hasNext() )
    {
      BSedonaAddress address = (BSedonaAddress)it.next();
      commSession = (SoxCommSession) dsHash.get(address);
      if (commSession != null && commSession.isExpired())
      {
        if (log.isTraceOn())
        {
          log.trace("Removing unused DASP session: "+
                    sessionToString(commSession.session)+" address "+address);
        }

        commSession.closeSession();
        // The two-argument remove only deletes the entry if the address still maps to this
        // session, so a session stored in the meantime survives.
        dsHash.remove(address, commSession);
      }
    }
  }


  /**
   * Return the daspSocket object.
   *
   * @return DaspSocket the DaspSocket this SoxComm object uses
   */
  public DaspSocket getDaspSocket()
  {
    return daspSocket;
  }

  /*
   * Override method(s)
   */

  public String toString()
  {
    return (daspSocket != null) ?
                "SoxComm [" + daspSocket.port() + ']' :
                "SoxComm [closed]";
  }


  private final String sessionToString(DaspSession ds)
  {
    if (ds==null)
      return "NULL SESSION";
    else
    if (ds.isClosed())
      return "CLOSED - "+ds.toString();
    return ds.toString();
  }


  private final void dumpDsHash()
  {
    Iterator it = this.dsHash.keySet().iterator();
    while( it.hasNext() )
    {
      BSedonaAddress address = (BSedonaAddress)it.next();
      SoxCommSession commSession = (SoxCommSession) dsHash.get(address);
      // No null check: this assumes every key still has a value while iterating.
      DaspSession ds = commSession.session;
      try
      {
        System.out.println("k(adr):"+address+
                " [,hC:"+address.hashCode()+"; hK:"+address.hashKey()+
                "] ==> v(DaspSess):"+sessionToString(ds)+
                " lastTix="+commSession.lastCommTicks);
      } catch(Exception e) { e.printStackTrace(); }
    }
  }

  /**
   * Implement Spy on this class.
   */
  public void spy(SpyWriter out)
    throws Exception
  {
    // --- SoxComm
    // * DaspSocket info
    // * sessions
    final DaspSocket socket = daspSocket;
    if (socket.isClosed())
      out.w("DaspSocket is closed");
    else
    {
      out.startProps("DaspSocket");
      out.prop("isClosed", socket.isClosed());
      out.prop("local port", socket.port());
      out.prop("number of sessions",socket.sessions().length);
      out.endProps();
    }
    out.startTable(true);
    out.trTitle("Sox Comm Sessions",6);
    out.w("<tr>").th("Address").th("Device").th("DASP Session")
      .th("Last Comm Ticks").th("SoxClient").th("Close Cause").w("</tr>\n");
    synchronized(dsHash)
    {
      for(Iterator it = dsHash.keySet().iterator(); it.hasNext();)
      {
        Object key = it.next();
        SoxCommSession comm = (SoxCommSession) dsHash.get(key);
        out.tr(key, comm.device,
                     sessionToString(comm.session),
                     comm.lastCommTicks +"",
                     comm.soxClient,
                     comm.closeCause);
      }
    }
    out.endTable();

    long currentTicks = Clock.ticks();
    long expireTime = currentTicks - network.getSessionLingerTime();
    // Clamped so the displayed value never goes below 0 when uptime is shorter than the linger
    // time.
    if (expireTime < 0)
      expireTime = 0;
    out.startProps();
    out.prop("expireTime",expireTime+"");
    out.endProps();

    this.soxConnect.spy(out);

    transactionManager.spy(out);
  }


  /*
   * Log a packet sent or received on the link, if link debug is on.
   * @param prefix - the header for each logging line.
   * @param host - description of the remote address.
   * @param packet - the packet.
   * @param payLen - number of packet bytes to dump.
   */
  void writeLinkDebug(String prefix, String host, byte[] packet, int payLen)
  {
    // With link debug on, packet must hold at least one byte, because packet[0] is read.
    if (network.getLinkDebug())
    log.trace(
      StringUtil.timeStampMSec() + prefix + host + ':' +
      (char)packet[0] // this is the first character, and its a command.
      + ' ' + SedByteArrayUtil.toString(packet, payLen));
  }


  public void dumpTransactions()
  {
    transactionManager.dump();
  }


  public void clearTransactions()
  {
    transactionManager.clear();
  }


  boolean xdbg() { return transactionDebug || network.getTransactionDebug(); }
  void xdbg(Object obj) { if (transactionDebug || network.getTransactionDebug()) log.trace("" + obj); }

  /**
   * Notifies the device and closes the SoxCommSession when a DASP session closes.
   */
  private class SessionClosedListener
    implements DaspSession.Listener
  {
    public void daspSessionClosed(DaspSession s)
    {
      // Every connect path sets userData to the device, so this cast holds for sessions made here.
      BSedonaBaseDevice dev = (BSedonaBaseDevice)( s.userData );
      String closeCause = s.closeCause();
      log.trace("DASP Session closed on device " + dev + "::" +closeCause);
      dev.sessionClosed(s);

      // The entry is not removed here; the next lookup sees the closed session and removes it.
      SoxCommSession commSession = (SoxCommSession) dsHash.get( dev.getAddress() );
      if (commSession != null)
      {
        commSession.closeSession();
      }
    }
  }


  private class SoxReceiveDriver
    implements Runnable
  {
    private DaspSocket daspSocket;

    public SoxReceiveDriver(DaspSocket s) { this.daspSocket = s; }
    public void run()
    {
      done = false;
      /************************************************************************
       *
       *   Main dispatch "readLoop"
       *
       ************************************************************************/
      while (!done)
      {
        try
        {
          // Blocks until a message arrives; interrupts and other failures are handled below.
          DaspMessage msg = daspSocket.receive(-1);

          byte[] packet = msg.payload();
          int len = packet.length;

          BSedonaBaseDevice dev = (BSedonaBaseDevice)(msg.session().userData);
          SoxMsg sedmsg = SoxMsg.make(dev, packet, len);
          writeLinkDebug("|rcvd:", (dev!=null?dev.getAddress().toDebugString():"null addr"), packet, len);

          receiveSoxMessage(sedmsg);
        }
        catch (java.lang.ThreadDeath TDex) { done = true; }
        catch (InterruptedException IEx) { }
        catch (Throwable tx) {tx.printStackTrace();} // catch any other exceptions to keep the thread alive.
      }
    }

    void stop()
    {
      done = true;
    }

  } // Runnable end


  //
  // Session creation and closing is processed here for the device
  //
  private class SoxConnect
    implements Runnable
  {
    Vector               devsToRem;
    Vector               devsToAdd;
    SoxComm              comm;

    public void run()
    {
      done = false;
      /*************************************
       * loop thru vectors for create and close of DaspSessions
       *************************************/
      while (!done)
      {
        try
        {
          BSedonaBaseDevice closeMe = null;
          BSedonaBaseDevice openMe = null;

          /*
           * Pull devices off the vectors, waiting while there is
           * nothing to do.
           */
          synchronized (this)
          {
            // This takes the BSedonaBaseDevice off one of the 2 queue objects, and if there is nothing
            // to do, it just sits here waiting
            while ( (devsToAdd.size()<= 0) &&
                    (devsToRem.size()<= 0))
            {
              // Runs on every idle pass, before each wait, so expiry is checked about every 5
              // seconds or whenever the thread is notified.
              clearUnusedSessions();
              this.wait(5000); // check for expired sessions every 5 seconds
            }

            // At most one open and one close are taken per pass. The open runs before the close,
            // so the two queues drain together.
            if (devsToAdd.size()> 0)
            {
              openMe = (BSedonaBaseDevice) devsToAdd.remove(0);
            }
            if (devsToRem.size()> 0)
            {
              closeMe = (BSedonaBaseDevice) devsToRem.remove(0);
            }
          } // synch

          /*
           *  New Device to open a session for (skipped if there is already a session):
           */
          if (openMe != null && dsHash.get(openMe.getAddress()) == null)
          {
            BSedonaAddress address = openMe.getAddress();

            if (log.isTraceOn())
              log.trace("Attempting to create a session for " + openMe.getName());

            BUsernameAndPassword credentials = openMe.getCredentials();
            // A failed connect throws to the outer catch. The device has already been dequeued and
            // is not retried unless queued again.
            DaspSession ds =
                      daspSocket.connect(address.getInetAddress(),
                                          address.getSoxPort(),
                                          credentials.getUsername(),
                                          credentials.getPassword().getString());

            ds.userData = openMe;
            ds.traceSend = ds.traceReceive = openMe.getTraceDasp();
            ds.listener = new SessionClosedListener();

            // Save the open session in dsHash, so it can be reused again
            dsHash.put(address, new SoxCommSession(openMe, ds, comm));
            openMe.pingOk();
            openMe.resubscribe();
          }

          /*
           * Device to close a session for:
           */
          if (closeMe != null)
          {
            BSedonaAddress address = closeMe.getAddress();
            SoxCommSession commSession =  (SoxCommSession) dsHash.get(address);
            if (commSession == null)
              continue;

            if (log.isTraceOn())
              log.trace("Close session for " + closeMe.getName());

            commSession.session.close();
            // The entry is removed only after the session is closed.
            dsHash.remove(address);
          }
        }
        catch (java.lang.ThreadDeath TDex) { done = true; }
        catch (Throwable tx) { log.message("Exception in asynchronous connection: " + tx); } // catch any other exceptions to keep the thread alive.
      }
    }

    // SoxConnect
    //
    // schedule async connect of the device, which is returned immediately, but
    // the actual creation of the session occurs on a different thread.
    //
    synchronized void connectDevice(BSedonaBaseDevice deviceObj)
    {
      // Deduplicated with contains (equals), so repeated requests while a device is pending queue
      // it once.
      if (devsToAdd.contains(deviceObj) == false)
      {
        devsToAdd.add(deviceObj);
      }
      this.notifyAll(); // Notify the SoxConnect thread
    }

    // SoxConnect
    //
    // synchronously connect the device object and return its session,
    // or null if the connection failed.
    synchronized SoxCommSession connectDeviceSynch(BSedonaBaseDevice deviceObj)
    {
      try
      {
        BSedonaAddress address = deviceObj.getAddress();
        SoxCommSession commSession = (SoxCommSession) dsHash.get(address);
        DaspSession ds = null;
        if (commSession != null)
        {
          ds = commSession.session;
          if (ds == null)
          {
            dsHash.remove(address);
          }
          // did the DaspSession get closed unbeknownst to sox client
          else if (ds.isClosed())
          {
            dsHash.remove(address);
          }
          else
          {
            return commSession;
          }
        }
        if (log.isTraceOn())
          log.trace("Attempting to SYNCHRONOUSLY create a session for " + deviceObj.getName());

        BUsernameAndPassword credentials = deviceObj.getCredentials();
        ds =
          daspSocket.connect(
            address.getInetAddress(),
            address.getSoxPort(),
            credentials.getUsername(),
            credentials.getPassword().getString());

        ds.userData = deviceObj;
        ds.traceSend = ds.traceReceive = deviceObj.getTraceDasp();
        ds.listener = new SessionClosedListener();

        // Save the open session in dsHash
        commSession = new SoxCommSession(deviceObj, ds, comm);
        dsHash.put(address, commSession);
        deviceObj.pingOk();
        deviceObj.resubscribe();

        return commSession;
      }
      catch ( Exception e)
      {
        // A failure is logged, not thrown; callers see null.
        if (log.isTraceOn())
          log.trace("Exception in synchronous connection to " + deviceObj +
                    ':' + e, e);
        else
          log.message("Exception in synchronous connection to " + deviceObj +
                      ':' + e);
        return null;
      }
    }

    // SoxConnect
    //
    synchronized void disconnectDevice(BSedonaBaseDevice deviceObj)
    {
      if (devsToRem.contains(deviceObj) == false)
      {
        devsToRem.add(deviceObj);
      }
      this.notifyAll(); // Notify the SoxConnect thread
    }


    public void spy(SpyWriter out)
      throws Exception
    {
      out.startProps("SoxComm$SoxConnect");
      out.prop("devsToAdd", devsToAdd.size());
      for(Iterator it = devsToAdd.iterator(); it.hasNext();)
      {
        out.prop("  ", it.next());
      }
      out.prop("devsToRem", devsToRem.size());
      for(Iterator it = devsToRem.iterator(); it.hasNext();)
      {
        out.prop("  ", it.next());
      }
      out.endProps();
    }

    void stop()
    {
      done = true;
    }



    /*
     * Private methods
     */
    private final void initFields()
    {
      this.devsToAdd = new Vector();
      this.devsToRem = new Vector();
    }


    /*
     * Constructor(s)
     */
    SoxConnect(SoxComm sp)
    {
      initFields();
      comm = sp;
    }
  }


  private final void initFields()
  {
    this.dsHash        = new Hashtable();       // Maps address <-> SoxCommSession

    this.commStarted   = false;                 // Flag used to indicate if we've started or stopped
    // true until a worker thread starts, so the loops read a consistent flag before start.
    this.done          = true;                  // Worker threads not running
    this.rcvThread     = null;
    this.soxThread     = null;
    this.transactionDebug = false;
  }


  /*
   * Constructor(s)
   */

  public SoxComm(BSedonaBaseNetwork network)
  {
    initFields();
    this.network    = network;
    this.log        = network.getLogSox();
    this.transactionManager = new SoxTransactionManager(this);
  }

  /*
   * Private instance variable(s)
   */
  /** The owning network */
  BSedonaBaseNetwork network;
  /** The master DaspSocket for this SoxComm **/
  DaspSocket daspSocket;
  /** address <-> SoxCommSession **/
  Hashtable          dsHash;
  /** Tracks outstanding transactions */
  SoxTransactionManager transactionManager;
  boolean            commStarted;
  boolean            done;
  /** Runnable object that receives from the DaspSocket **/
  SoxReceiveDriver   rcvDriver;
  /** Thread object that we use to run our internal Receive Thread **/
  Thread             rcvThread;
  SoxConnect         soxConnect;
  Thread             soxThread;
  /** This debug flag is just for SoxComm alone **/
  boolean            transactionDebug;

  Log log;
}
