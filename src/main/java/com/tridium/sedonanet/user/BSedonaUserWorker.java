/*
 * Runs posted Runnable tasks on a thread pool fed by a CoalesceQueue. The queue is created in each
 * constructor, getWorker lazily wraps it in a ThreadPoolWorker, and postAsync enqueues only after
 * that worker exists and the component is running; otherwise it throws NotRunningException.
 */
package com.tridium.sedonanet.user;

import javax.baja.sys.NotRunningException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BThreadPoolWorker;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.IFuture;
import javax.baja.util.Queue;
import javax.baja.util.ThreadPoolWorker;
import javax.baja.util.Worker;

public class BSedonaUserWorker extends BThreadPoolWorker
{

  public static final Type TYPE = Sys.loadType(BSedonaUserWorker.class);
  
  /**
   * Shared between postAsync, which fills it, and the ThreadPoolWorker built over it in getWorker.
   */
  private Queue todo;
  private Worker worker;
  
//////////////////////////////////////////////////////////////////////////
// Lifecycle
//////////////////////////////////////////////////////////////////////////  
  
  public Type getType() { return TYPE; }
  
  public BSedonaUserWorker() { initQueue(); }
  private final void initQueue() { this.todo = new CoalesceQueue(); }
  public BSedonaUserWorker(int threadCount) { super(threadCount); initQueue(); }
  
//////////////////////////////////////////////////////////////////////////
// Worker
//////////////////////////////////////////////////////////////////////////

  public IFuture postAsync(Runnable r) 
  {
    // Posting before getWorker has first run throws, even while the component is running.
    if (isRunning() && worker!=null)
      todo.enqueue(r);
    else
      throw new NotRunningException();
    // Callers get no future to wait on.
    return null;  
  }
  
  public Worker getWorker() { 
    if(worker==null) worker = new ThreadPoolWorker(todo); 
    return worker;
  }
  
  protected String getWorkerThreadName()
  {
    // A parent named "Mgmt" yields "SedonaUserWorker:Mgmt".
    return new StringBuffer("SedonaUserWorker:").append(getParent().getName()).toString();
  }
  
}
