/*
 * Sends binary requests to a device over UDP and waits for the matching reply, resending when none
 * arrives in time. start opens the socket and runs loop on its own thread; send fills the shared
 * udp packet, records the expected peer and waits on the in stream's monitor. The receive thread's
 * process drops datagrams from any other address or port, loads the rest into in and wakes the
 * waiter. Replies with a different Transaction-Id are discarded and waiting goes on; if nothing
 * matches after every retry, send throws TimeOutException.
 */
package com.tridium.sedonanet.driver.comm;

import com.tridium.sedonanet.driver.BSedonaAddress;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.baja.log.Log;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Clock;

import sedona.web.ByteUtil;
import sedona.web.WebReq;
import sedona.web.WebRes;

public class ChopanComm
{  
  /**
   * init allocates the buffers, packets and locks before the network and its log are attached.
   */
  public ChopanComm(BSedonaBaseNetwork net) 
  {
    init();
    this.net = net;
    this.log = this.net.getLogCho();
  }
  
  /**
   * Requests leave and replies arrive on this one socket, so the thread started here is what
   * delivers answers to send; send needs ds, which is set here.
   */
  public void start() throws Exception
  {
    this.ds = new DatagramSocket();
    this.alive = true;
    this.thread =
      new Thread(new Runnable()
      {
        public final void run()
        {
          loop();
        }
      }, net.getName() + ":ChopanComm");
    
    this.thread.start();
  }
  
  /**
   * Closing the socket unblocks the receive call in loop, which then sees alive false and exits
   * without printing the exception.
   */
  public void stop()
  {
    this.alive = false;
    if (ds != null) ds.close();
    this.thread.interrupt();
    this.thread = null;
  }
  
  public WebRes send(BSedonaAddress a, WebReq req) throws Exception
  {
    // Holding transactionLock for the whole exchange runs one request at a time, so the single udp
    // packet is never overwritten mid-send.
    synchronized(transactionLock)
    {
	WebRes res = new WebRes();
	
	// lock to synch params in udp datagram
	// and to ensure sequential requests
	
	ByteArrayOutputStream bos = new ByteArrayOutputStream();

	udp.setAddress(a.getInetAddress());
	udp.setPort(a.getChopanPort());
	req.writeBinary(bos);
	byte[] buf = bos.toByteArray();
	udp.setData(buf);
	udp.setLength(buf.length);
	
	if (log.isTraceOn())
	{
	    if (net.getLinkDebug())
	    {
		StringBuffer b = new StringBuffer();
		b.append("Sending UDP request to ");
		b.append(a.getInetAddress());
		b.append(':');
		b.append(a.getChopanPort());
		b.append(" [");
		b.append(Thread.currentThread().getName());
		b.append("]::");
		log.trace(b.toString());
		ByteUtil.hexDump(buf);
	    }
	    if (net.getTransactionDebug())
	    {
		log.trace(Clock.ticks() + " " + a + " Send XID " + req.get("Transaction-Id"));
	    }
	}
	
	// The retry time is compared with Clock.ticks(); the count is of extra sends, so a count of 2
	// gives up to three sends.
	int rtry = net.getCommConfig().getRetryTime();
	int rCnt = net.getCommConfig().getRetryCount();
	
	
	// need lock to keep sed responses in order with requests
	
	synchronized(in)
	{
	    res.code = -1;
	    res.reason = "-";
	    res.body = null;
	    // process accepts only datagrams from this address and port.
	    peerAddr = a.getInetAddress();
	    peerPort = a.getChopanPort();
	    
	    for (int i = 0; i <= rCnt; i++)
	    {
		ds.send(udp);
		long end = Clock.ticks() + rtry;
		do
		{
		try
		{
		  // wait releases the monitor so process can deliver; Math.max(1, ...) avoids wait(0),
		  // which would block until notified with no timeout.
		  in.wait(Math.max(1, end - Clock.ticks())); 
                }
		catch (InterruptedException e)
		{
		  throw e;
		}
		// A timeout or spurious wakeup leaves in empty, so code stays -1 and the loop checks the
		// deadline.
		if (in.available() > 0)
		{
		  res.readBinary(in);
		}
		// a late reply to an earlier request is not this one's answer: wait on
		if (res.code != -1 && !String.valueOf(req.get("Transaction-Id")).equals(String.valueOf(res.get("Transaction-Id"))))
		  res.code = -1;
		}
		while (res.code == -1 && Clock.ticks() < end);
		if (res.code == -1)
		{
		}
		else
		{
		  if (log.isTraceOn() && net.getTransactionDebug())
		  {
		    log.trace(Clock.ticks() + "  Recv XID " + res.get("Transaction-Id"));
		  }
		  break; // Done
		}
	    }
	    if (res.code == -1)
	      throw new TimeOutException();
	    
	} //syn
	return res;
    }
  }
  
  void loop()
  {
    try
    {
      if (ds == null) ds = new DatagramSocket();
    }
    catch (Exception e)
    {
      log.warning(
        net.getName() + ":ChopanComm: cannot open UDP socket for CHoPAN: " + e);
      return;
    }
    
    if (log.isTraceOn())
      log.trace("ChopanComm: opened UDP socket for CHoPAN");
    
    while (alive)
    {
      try
      {
        // receive shrinks the packet length to the last datagram's size; resetting it keeps a
        // short packet from truncating the next one.
        pkt.setLength(buf.length);
        ds.receive(pkt);
        process(pkt);
      }
      catch (Throwable e)
      {
        if (alive)
          e.printStackTrace();
      }
    }
  }
  
  void process(DatagramPacket pkt)
  {
    try
    {
      if (log.isTraceOn() && net.getLinkDebug())
      {
	StringBuffer buf = new StringBuffer();
	buf.append("Received UDP request from ");
	buf.append(pkt.getAddress());
	buf.append(':');
	buf.append(pkt.getPort());
	buf.append(" [");
	buf.append(pkt.getLength());
	buf.append("]::");
	log.trace(buf.toString());
	ByteUtil.hexDump(pkt.getData(), 0, pkt.getLength());
      }
      
      if (log.isTraceOn() && net.getTransactionDebug())
      {
	log.trace(Clock.ticks() + "  Recv from " + pkt.getAddress());
      }
	  
      // need lock to keep sed responses in order with requests
      
      synchronized(in)
      {
	if (peerAddr == null || !peerAddr.equals(pkt.getAddress()) || peerPort != pkt.getPort())
	{
	  if (log.isTraceOn() && net.getTransactionDebug())
	  {
	    log.trace(Clock.ticks() + "  Ignored packet from " + pkt.getAddress() + ':' + pkt.getPort());
	  }
	  return;
	}
	// The data is cloned because the next receive reuses buf while send may still be reading the
	// reply.
	in.setBuffer(pkt.getData().clone(), 0, pkt.getLength());
	in.notifyAll();
      }
    }
    catch (Throwable e)
    {
      if (alive)
        e.printStackTrace();
    }
  }
  //////////////////////////////////////////////////////////////////////////
  // Diagnostics
  //////////////////////////////////////////////////////////////////////////
  
  public void spy(SpyWriter out) throws Exception
  {
  
  }
  
  //////////////////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////////////////
  
  
  BSedonaBaseNetwork net;  // owning network
  Log log;
  
  byte[] buf;
  DatagramSocket ds;
  boolean alive;
  DatagramPacket udp;
  DatagramPacket pkt;
  /**
   * Serves both as the holder of the latest reply and as the monitor that send and process
   * synchronize on.
   */
  MyInputStream in;
  Thread thread;
  Object transactionLock;
  InetAddress peerAddr;
  int peerPort;
  
  class MyInputStream
    extends ByteArrayInputStream
  {
    void setBuffer(byte[] buf, int off, int len)
    {
      this.buf = buf;
      mark = off;
      pos = off;
      count = Math.min(off + len, len);
    }
    
    MyInputStream(byte[] buf, int off, int len)
    {
      super(buf, off, len);
    }
  }

  private final void init()
  {
    // Datagrams longer than 500 bytes are cut to this size by receive.
    buf = new byte[500];
    ds = null;
    this.alive = false;
    // Address, port and data are set on each send.
    udp = new DatagramPacket(new byte[]{}, 0);
    pkt = new DatagramPacket(buf, buf.length);
    in = new MyInputStream(pkt.getData(), 0, 0);
    transactionLock = new Object();
    peerAddr = null;
    peerPort = -1;
    
  }

}
