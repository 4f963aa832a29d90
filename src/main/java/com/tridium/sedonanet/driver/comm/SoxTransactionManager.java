/*
 * Pools SoxTransaction objects and gives each checkout a reply tag that cycles from 1 to 255.
 * getTransaction pops a transaction from the free list, or allocates one, and records it in
 * inuseVect. getTransactionMatch finds an in-use transaction by tag and removes it from that
 * vector, and freeTransaction clears a transaction and pushes it onto the free list. start must
 * run before any other call because it creates inuseVect, and clear runs dump, stop and start in
 * that order. The list and the tag counter are changed only under the manager's monitor.
 */
package com.tridium.sedonanet.driver.comm;

import java.util.Vector;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.Clock;

final class SoxTransactionManager
{

//////////////////////////////////////////////////
// Constants
//////////////////////////////////////////////////

  private final static int  MAX_TAG         =  255;


//////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////

  private SoxTransaction  nextFree;   // head of the free list
  private Vector          inuseVect;  // vector of transactions in use
  private int             lastTagUsed;
  /**
   * Counts the transactions ever allocated, not the number currently in use.
   */
  private int             transCnt;

  private SoxComm         soxComm;


//////////////////////////////////////////////////
// Lifecycle
//////////////////////////////////////////////////

  SoxTransactionManager(SoxComm soxComm) 
  { 
    initFields(); 
    this.soxComm = soxComm;
  }

  private final void initFields()
  {
    lastTagUsed=0;
    transCnt   =0;
  }

  final void  start()
  {
    this.nextFree = null;
    this.lastTagUsed = 0;
    // Discards any free list and starts the tags over, so the next checkout gets tag 1.
    this.inuseVect   = new Vector();
  }


  final void  stop()
  {
    synchronized(this)
    {
      // Walks backwards because each step removes an element; freeTransaction's own removal then
      // finds nothing, which is harmless.
      for(int i= inuseVect.size()-1; i >= 0; i  --)
      {
        SoxTransaction trans = ((SoxTransaction)inuseVect.elementAt(i));
        inuseVect.removeElement(trans);
        this.freeTransaction(trans);
      }
    }
  }


  final SoxTransaction  getTransaction()
  {
    SoxTransaction trans;
    synchronized(this)
    {
    if(nextFree != null)
    {
      trans    = nextFree;
      nextFree = nextFree.next;
    }
    else
    {
      trans = new SoxTransaction();
      transCnt++;

    }

    // Wraps from 255 back to 1, so tag 0 is never used; for example, a lastTagUsed of 255 gives
    // the next transaction tag 1.
    if( ++lastTagUsed > MAX_TAG ) lastTagUsed = 1;
    trans.tag  = lastTagUsed;
    trans.startTime = Clock.ticks();
    inuseVect.add(trans);
    xdbg("getTransaction "+trans.tag+" ivsz="+inuseVect.size());
    }
    return trans;
  }

  final synchronized void  freeTransaction(SoxTransaction trans)
  {
    // rm is false when getTransactionMatch already removed the transaction, but it is still
    // cleared and pooled.
    boolean rm = inuseVect.removeElement(trans);
    xdbg("freeTransaction "+trans.tag+" rmvd="+rm+" ivsz="+inuseVect.size());

    trans.clear();
    // Pushes the cleared transaction onto the head of the free list.
    trans.next     = nextFree;
    nextFree = trans;
  }

  final SoxTransaction getTransactionMatch(int reqNum)
  {
    xdbg("getTransactionMatch "+reqNum+" ivsz="+inuseVect.size());
    synchronized(this)
    {
    for(int i= 0; i < inuseVect.size(); i ++)
    {
      SoxTransaction trans = ((SoxTransaction)inuseVect.elementAt(i));
      if(trans.tag != reqNum) 
      {
        continue;
      }
      // Records the round-trip time, delta = finishTime - startTime, for toString and debug
      // output.
      trans.finishTime = Clock.ticks();
      trans.delta = trans.finishTime - trans.startTime;
      // Removing the match means a second reply with the same tag cannot pair with it again.
      boolean rm = inuseVect.removeElement(trans);

      if(xdbg()) xdbg("found tag match: rmvd="+rm+" ivsz="+inuseVect.size()+"; xact="+trans);

      return trans;
    }
    }
    // Returns null when no in-use transaction carries the tag, for example after a timed-out
    // request has already freed it.
    return null;
  }

//////////////////////////////////////////////////
// Debug
//////////////////////////////////////////////////

  public final void dump() 
  {
    System.out.println("\nSox Transaction Dump");
    System.out.println(" lastTagUsed="  +  lastTagUsed + " transCnt" + transCnt);
    SoxTransaction free = nextFree;  // read once: another thread may take it
    if (free != null)
    {
      System.out.println( "nextFree=" + free.tag );
    }

    synchronized (this)
    {
      if (inuseVect.size() > 0)
      {
        for (int idx = 0; idx < inuseVect.size(); idx++)
        {
          System.out.println( "inuseVect[" + idx + "]:" + inuseVect.get( idx ) );
        }
      } else
      {
        System.out.println( "inuseVect is EMPTY" );
      }
    }

  }

  /**
   * Dumps the current state, frees every in-use transaction, then rebuilds an empty manager.
   */
  public final void  clear()
  {
    System.out.println("Clearing Sox Transactions");
    dump();
    stop();
    start();
  }


  /**
   * Prints when either the comm's flag or the network's flag is on.
   */
  final void xdbg(Object o)
  {
    if(soxComm.transactionDebug || soxComm.network.getTransactionDebug())
      System.out.println(""+o);

  }

  /**
   * Lets callers test the flags first and skip building costly debug strings.
   */
  final boolean xdbg()
  {
    return soxComm.transactionDebug || soxComm.network.getTransactionDebug();

  }

//////////////////////////////////////////////////
// spy facility
//////////////////////////////////////////////////

  public final void spy(SpyWriter out) throws Exception
  {
    // Writes the counters and the free-list head, then each in-use transaction under the lock.
    out.startProps("SoxTransactionManager");
    out.prop("lastTagUsed", lastTagUsed);
    out.prop("transCnt", transCnt);
    out.prop("nextFree", nextFree);

    out.trTitle("inuseVect", 2);

    synchronized (this)
    {
      for (Object aInuseVect: inuseVect)
      {
        out.prop( "", aInuseVect );
      }
    }
    out.endProps();
  }

}
