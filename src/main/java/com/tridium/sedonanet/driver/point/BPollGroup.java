/*
 * Packs several proxy extensions of one device into a single CHoPAN batch POST and spreads the
 * reply back over them. Proxies join through add, which relies on canAdd to keep the group on one
 * device and one poll frequency, with at most eight members and within the summed request and
 * response size limits; remove takes a proxy's sizes back off the totals. doPoll writes one GET
 * entry per proxy. On a 200 reply with a matching transaction id, it reads one status-coded result
 * per proxy in list order, and every other outcome marks all proxies failed.
 */
package com.tridium.sedonanet.driver.point;

import com.tridium.sedonanet.chopan.ObixUtil;
import com.tridium.sedonanet.driver.BSedonaBaseDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.baja.driver.util.BIPollable;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.log.Log;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.ByteArrayUtil;

import obix.io.BinObixDecoder;

import sedona.web.WebReq;
import sedona.web.WebRes;
import sedona.web.WebUtil;

/**
 * PollGroup for CHoPAN BATCH requests
 */
public class BPollGroup
  extends BObject
  implements BIPollable
{
////////////////////////////////////////////////////////////////  
// Constructor
////////////////////////////////////////////////////////////////
              
  public BPollGroup(BSedonaProxyExt first)
  {   
    // init must run first so the list and the size totals exist before add uses them.
    init();
    
    // canAdd accepts any proxy into an empty group, so the first proxy joins without any device,
    // frequency or size check.
    if(!add(first)) throw new IllegalStateException();  
    
    // The group is bound to the first proxy's device, and canAdd rejects proxies from any other
    // device after that.
    device = first.getSedonaDevice();        
    log = device.getSedonaNetwork().getLogCho();
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
     
  public static final Type TYPE = Sys.loadType(BPollGroup.class);
  
  public Type getType() { return TYPE; }    
    
////////////////////////////////////////////////////////////////
// API
////////////////////////////////////////////////////////////////
    
  /**
   * Add a proxy.
   * 
   * @return true if successful.
   */
  public boolean add(BSedonaProxyExt proxy)
  {
    if(!canAdd(proxy)) return false;
    
    list.add(proxy);
    
    // Running totals that canAdd compares against MAX_REQUEST_SIZE and MAX_RESPONSE_SIZE.
    requestSize  += proxy.getRequestSize(); 
    responseSize += proxy.getResponseSize();    
    
    return true;
  }

  /**
   * Remove a proxy.
   * 
   * @return true if found
   */
  public boolean remove(BSedonaProxyExt proxy)
  {
    if(!list.contains(proxy)) return false;
    
    list.remove(proxy);
    
    // Subtracts the sizes the proxy reports now, so the totals stay right only if those sizes are
    // unchanged since the proxy was added.
    requestSize  -= proxy.getRequestSize(); 
    responseSize -= proxy.getResponseSize();  
      
    return true;
  }   

  /**
   * Can a given proxy be added to this group representing
   * a single client-side BATCH request?
   */
  public boolean canAdd(BSedonaProxyExt proxy)
  {
    int siz = list.size();
    
    if(siz <= 0) return true;
    
    if(siz >= MAX_COUNT) return false;    
     
    if(proxy.getDevice() != device) return false;
    
    // Frequencies are compared by reference with the frequency of the first member.
    if(proxy.getPollFrequency() != getPollFrequency()) return false;  
    
    // Example: with a request total of 30, a proxy of size 12 makes 42, which is over 41, so it is
    // refused; a proxy of size 11 makes exactly 41 and is accepted.
    if(requestSize + proxy.getRequestSize() > MAX_REQUEST_SIZE) return false;
      
    if(responseSize + proxy.getResponseSize() > MAX_RESPONSE_SIZE) return false;
    
    return true; 
  }
  
  public boolean contains(BSedonaProxyExt proxy)
  {
    return list.contains(proxy);
  }
  
  public int getSize()
  {
    return list.size();
  }
  
  public int getRequestSize()
  {
    return requestSize;
  }
  
  public int getResponseSize()
  {
    return responseSize;
  }

////////////////////////////////////////////////////////////////  
// Object
////////////////////////////////////////////////////////////////
      
  public String toString(Context ctx)
  {
    StringBuffer ret = new StringBuffer(100);
       
    ret.append("SedPGrp [").append(requestSize).append(' ').append(responseSize).append("] ");  
    ret.append(device.getAddress());
        
    for(int i = 0; i < list.size(); i++)
    {
      BSedonaProxyExt prox = (BSedonaProxyExt)list.get(i);
      
      ret.append(' ').append(prox).append(';');
    }  
           
    return ret.toString();
  }
   
////////////////////////////////////////////////////////////////
// BIPollable
///////////////////////////////////////////////////////////////

  /**
   * Polling BATCH way
   */
  public void doPoll()
    throws Exception
  {    
    // A down or disabled device is not polled, and its proxies are left untouched.
    if(device.isDown()) return;
    
    if(!device.getEnabled()) return;
    
    WebReq req = new WebReq();
     
    req.uri = "batch";
    
    req.method = "POST";
      
    // Each poll takes a fresh transaction id, and the reply must echo it back.
    int xid = device.xid();
    
    req.set("Transaction-Id", Integer.toString(xid));           
    
    ByteArrayOutputStream bout = new ByteArrayOutputStream();    
        
    Iterator it = list.iterator();    
    
    while(it.hasNext())
    {
      // Each entry is the compressed GET method, then the proxy's address bytes, then a zero
      // terminator.
      bout.write(WebUtil.compressMethod("GET"));
      
      BSedonaProxyExt prox = (BSedonaProxyExt)it.next();
      
      bout.write(prox.getAddress().getBytes());
      bout.write(0);      // terminate string          
    }      
    
    req.body = bout.toByteArray();
      
    // Trace output of the request and the response is written to System.out, not to the log.
    if(log.isTraceOn())
    {
      log.trace("BATCH polling " + this + ':');     
      req.writeText(System.out);
    }

    try
    {      
      WebRes res = device.getSedonaNetwork().chopanComm().send(device.getAddress(), req);
      
      if(log.isTraceOn())
      {
        log.trace("response:");
        res.writeText(System.out);
      }
      
      // now pick apart the response
      
      boolean err = false;
                  
      // A reply without a Transaction-Id header reads as -1, and that counts as a mismatch unless
      // xid is also -1.
      int recvXid = Integer.parseInt(res.get("Transaction-Id", "-1"));
      
      if(xid != recvXid) err = true;
      
      if(err)
      {
        readFailAll("XID Mismatch:" + xid + "!=" + recvXid);
      }
      else if(res.code == 200)
      {
        // Results arrive in the same order as the request entries, so the list is walked again
        // from its start to pair each result with its proxy.
        ByteArrayInputStream bin = new ByteArrayInputStream(res.body);
        
        BinObixDecoder dec = new BinObixDecoder(bin);
            
        it = list.iterator();    
         
        try
        {      
          while(it.hasNext())
          {
            BSedonaProxyExt prox = (BSedonaProxyExt)it.next();
            
            // Each result starts with a status byte. CHOPAN_SC_OK means a value follows; any other
            // code is followed by an error string.
            int sc = dec.read();
            
            if(sc == CHOPAN_SC_OK)
              prox.readValue(dec);
            else
              prox.readFail(ObixUtil.statusCodeToString(sc) + ':' + ObixUtil.readStr(dec));          
                
            // Every result ends with a terminator byte, which must be consumed before the next
            // result can be read.
            dec.read(); // read terminator byte
          }      
        }
        finally
        {
          dec.close();
        }
      }   
      else
      {             
        // On 504 the device is pinged so its down state can be rechecked, and the proxies are
        // still failed below.
        if(res.code == 504)
        {
          device.ping();  // ping to check if device is down               
        }
          
        readFailAll("Batch Error:" + res.reason);
        
        if(log.isTraceOn())
        {
          String detail = res.reason;
          
          if(res.body != null) detail = detail + "; body=" + ByteArrayUtil.toHexString(res.body);
          
          log.trace("CHoPAN batch poll failed on " + this + ": Error " + res.code + ' ' + detail);
        }  
      }
    }
    catch(Exception ex)
    {
      // Any exception, including one raised while decoding, marks every proxy failed with the
      // exception text, even proxies already read in this pass.
      it = list.iterator();    
     
      while(it.hasNext())
      {
        BSedonaProxyExt prox = (BSedonaProxyExt)it.next();      
        
        prox.readFail(ex.toString());
      }   
    }
  }
     
  private final void readFailAll(String msg)
  {    
    Iterator it = list.iterator();    
   
    while(it.hasNext())
    {
      BSedonaProxyExt prox = (BSedonaProxyExt)it.next();
            
      prox.readFail(msg);
    }      
    
    if(log.isTraceOn()) log.trace("PollGroup readFail:" + msg + " on " + this);
  }
  
  /**
   * Takes the frequency of the first member, so it needs a non-empty group.
   */
  public BPollFrequency getPollFrequency()
  {
    return ((BSedonaProxyExt)list.get(0)).getPollFrequency();
  }
  
////////////////////////////////////////////////////////////////
// Private methods
////////////////////////////////////////////////////////////////
 
  private final void init()
  {
    requestSize  = 0; 
    responseSize = 0;    
    list = new Array(BSedonaProxyExt.class);    
  }  
  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
      
  int requestSize;
  /**
   * Sums of the members' request and response sizes, kept in step by add and remove.
   */
  int responseSize;  
  /**
   * Members in poll order; doPoll depends on this order to match results to proxies.
   */
  Array list;
  
  BSedonaBaseDevice device;    
  Log log;
  
////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////  
   
  private static final int MAX_REQUEST_SIZE  = 41;
  /**
   * Per-batch limits enforced by canAdd, on summed sizes and on member count.
   */
  private static final int MAX_RESPONSE_SIZE = 41;  
  private static final int MAX_COUNT         = 8;  

  /**
   * Status byte that comes before a successfully read value in a batch result.
   */
  private static final int CHOPAN_SC_OK      = 64;

}
