/*
 * Adapts one DASP session to the ISoxComm interface for one Sedona device. It sends SOX messages
 * and blocks for their replies using transactions borrowed from the shared comm's transaction
 * manager. request copies the message, writes the transaction's tag as its reply number, sends it
 * and waits up to the configured retry time. It resends up to retryCount more times until whoever
 * notifies the transaction posts a response or an exception. lastCommTicks is refreshed on every
 * send attempt, and isExpired reads it to decide when an idle session may be closed. closeSession
 * uses the volatile closing flag so that a nested call returns at once.
 */
package com.tridium.sedonanet.driver.comm;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.soxgw.BSoxGatewaySpace;

import java.util.Hashtable;
import java.util.Properties;

import javax.baja.sys.BComponent;
import javax.baja.sys.Clock;

import sedona.dasp.DaspSession;
import sedona.sox.FileTransfer;
import sedona.sox.ISoxComm;
import sedona.sox.Msg;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.sox.SoxFile;

public class SoxCommSession implements ISoxComm
{
public SoxClient  client() { return soxClient; }
public DaspSession  session() { return session; }

public int  localId() 
{
  // Reads the field once into a local so that a concurrent closeSession, which nulls the field,
  // cannot change it between the null check and the use.
  DaspSession s = session;
  return s == null ? -1 : s.id;
}

public int  remoteId() 
{
  DaspSession s = session;
  return s == null ? -1 : s.remoteId();
}

public boolean  isClosed() 
{
  DaspSession s = session;
  if(s == null) return true;
  
  // As a side effect, records why the DASP session closed so that closeCause can be read later.
  if(s.isClosed())
  {
    closeCause = s.closeCause();
    return true;
  }
  return false;
}

public void  send(Msg msg) throws Exception
{
  // Fire-and-forget: sends the bytes from 0 to size with no transaction, tag or wait.
  session.send(msg.bytes, 0, msg.size);
}

public Msg  request(Msg msg) throws Exception
{
  // Works on a copy so that writing the reply number into byte 1 never changes the caller's
  // message buffer.
  SoxMsg req = SoxMsg.make(msg);

  SoxTransaction trans = comm.transactionManager.getTransaction();

  SoxMsg       reply = null;
  Exception    exc   = null;
  // waitTime is passed straight to Object.wait for each attempt, and attempts run from 0 to
  // retryCount inclusive, so a retryCount of 2 means up to 3 sends.
  int waitTime = comm.network.getCommConfig().getRetryTime();
  int retryCount = comm.network.getCommConfig().getRetryCount();
  try
  {

  for(int retry = 0; retry <= retryCount; retry++)
  {
    DaspSession  session = this.session;
    // Each attempt restarts the idle clock that isExpired compares against the network's linger
    // time.
    lastCommTicks = Clock.ticks(); // slam the timer

    // Object.wait requires owning the transaction's monitor, and every per-attempt field is reset
    // under that same lock before sending.
    synchronized(trans)
    {
      trans.outgoingMessage = req;
      // The tag, which is always 1 to 255, becomes the wire reply number, so the reply can be
      // paired with this transaction by getTransactionMatch.
      req.setReplyNum(trans.tag);
      req.device = device;

      trans.responseMessage = null;
      trans.exception       = null;
      // Preset to true, so unless it is cleared before the wait ends, the attempt reports a
      // TimeOutException.
      trans.timeOut         = true;

      comm.writeLinkDebug("|send"+retry+':', device.getAddress().toDebugString(), req.bytes, req.size);

if (session != null)
  session.send(req.bytes, 0, req.size);
else
{
  // A missing session ends all remaining retries at once, and the finally block still returns the
  // transaction to the pool.
  throw new NoSessionException("request:session closed");
}

    try
    {
comm.xdbg("%%W"+waitTime+" on "+trans.tag);
      trans.wait(waitTime);
    }
    catch(InterruptedException ie) { throw ie; }
    reply = trans.responseMessage;
    // Overwritten on every attempt, so after the loop exc reflects only the last attempt.
    exc   = trans.timeOut ? new TimeOutException() : trans.exception;


    // got a reply
    if(trans.responseMessage != null || trans.exception != null) break;
    }
  }
  }
  finally { comm.transactionManager.freeTransaction(trans); }

  // A reply always wins; an exception is thrown only when no reply arrived, and if both are null
  // the method returns null.
  if(reply==null && exc!=null) 
    throw exc;
  
  return reply;
}

/**
 * Sends each request in turn, each with its own retries; null input gives null, and the first
 * failure throws and drops the replies already collected.
 */
public Msg[] request(Msg[] reqs) throws Exception
{
  Msg[] reply = null;
  if(reqs != null)
  {
    reply = new Msg[reqs.length];
    for(int iMsg = 0; iMsg < reqs.length; iMsg++)
      reply[iMsg] = request(reqs[iMsg]);
  }

  return reply;
}

/**
 * Reconnects only when isClosed reports closed, delegating the handshake to the shared comm.
 */
public void  connect(Hashtable props) throws Exception
{
  if(isClosed())
  {
    comm.connectSession(this, props);
  }
}

/**
 * A no-op; the real teardown goes through closeSession.
 */
public void  close() {}


public Properties  getFile(   // may be directory or file
  String path,                // file path
  SoxFile dest,               // dest file handle (ptr dir path is .getParent())
  Properties files,           // list of files
  TransferListener listener   // listener
  ) throws Exception
{
  // The fileTransfer field points at the running transfer only while it runs, and the finally
  // block clears it even on failure.
  fileTransfer = new FileTransfer(this, path, dest, files, listener);
  try { return fileTransfer.getFile(); }
  finally { fileTransfer = null; }
}

public Properties  putFile( // may be directory or file
  String path,              // file path
  SoxFile src,              // src file handle (src dir path is .getParent())
  Properties files,         // list of files
  TransferListener listener // listener
  ) throws Exception
{
  fileTransfer = new FileTransfer(this, path, src, files, listener);
  try { return fileTransfer.putFile(); }
  finally { fileTransfer = null; }
}


public boolean  isSubscribed(SoxComponent c) 
{
  return device.isSubscribed( c.id() );
}

/**
 * Returns false while a platform session is open, when the linger time is 0, or when the device or
 * any gateway component is subscribed. Otherwise it returns true once lastCommTicks plus the
 * linger time is less than now; for example, with last 10000, linger 30000 and now 40001 it
 * returns true.
 */
boolean  isExpired()
{
  if(device.isPlatformSessionOpen())
  {
    return false;
  }
  
  if ( device.getSedonaNetwork().getSessionLingerTime() == 0 ) return false;

  if(device.isAnySubscribed()) 
  {
    return false;
  }

  BSoxGatewaySpace space = (BSoxGatewaySpace)device.getSoxGateway().getGatewaySpace();
  BComponent[] comps = space.getAllComponents();
  for(int iComp = 0; iComp < comps.length; iComp++)
  {
    if(comps[iComp].isSubscribed()) 
    {
      return false;
    }
  }

  
  // look for activity
  boolean expired = false;
  
  if(lastCommTicks + device.getSedonaNetwork().getSessionLingerTime() < Clock.ticks())
  {
    expired = true;
  }
  
  return expired;
}



/**
 * Closes the DASP session, nulls it so that isClosed reports true, then tells the SoxClient; a
 * reentrant call while closing is set returns immediately.
 */
void  closeSession() 
{
  if(closing) return;
  closing = true;

  try
  {
    if(session!= null) session.close();
    session = null;
  }
  catch(Exception e)  { e.printStackTrace(); }

  if(soxClient != null)
  {
    soxClient.closed();
  }
  
  closing = false;
}

/**
 * Seeding lastCommTicks gives a new session a full linger period before isExpired can report true.
 */
SoxCommSession( BSedonaBaseDevice device, DaspSession session, SoxComm comm)
{
  this.device = device;
  this.session = session;
  this.comm = comm;
  this.lastCommTicks = Clock.ticks();
}


 SoxComm        comm;
 BSedonaBaseDevice        device;
 DaspSession    session;
 long           lastCommTicks;
 SoxClient      soxClient;

 String         closeCause;
 FileTransfer   fileTransfer;

 volatile boolean closing;

}
