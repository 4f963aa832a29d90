/*
 * Walks the station component tree from the ORD in root and builds a BSedonaPointEntry tree of its
 * boolean and numeric properties, as a job that runs on its own thread. doRun stores the context
 * and starts a thread that calls run. run removes any other job of this type under the job
 * service, resolves root against the station, adds the resulting tree as a child of this job and
 * marks success. getPointEntries recurses through child components and checks the thread's
 * interrupt flag once per component, so the interrupt sent by doCancel ends the walk as a canceled
 * job; any other exception fails the job.
 */
package com.tridium.sedonanet.chopan;

import com.tridium.sedonanet.driver.point.BSedonaPointEntry;

import javax.baja.job.BIJobService;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BINumeric;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BWsAnnotation;

public class BNiagaraDiscoverPointsJob extends BJob implements Runnable
{
  ////////////////////////////////////////////////////////////////
  // root
  ////////////////////////////////////////////////////////////////

  /** Slot for the <code>root</code> property. */
  public static final Property root = newProperty(Flags.READONLY|Flags.HIDDEN, BOrd.NULL, null);

  /** Get the <code>root</code> property. */
  public BOrd getRoot() { return (BOrd)get(root); }

  /** Set the <code>root</code> property. */
  public void setRoot(BOrd v) { set(root, v, null); }

  //////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////

  /** Type for <code>com.tridium.sedonanet.chopan.BNiagaraDiscoverPointsJob</code>. */
  public static final Type TYPE = Sys.loadType(BNiagaraDiscoverPointsJob.class);
  
  /** @inheritDoc */
  public Type getType() { return TYPE; }

  ///////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////

  public BNiagaraDiscoverPointsJob() {}
  
  /**
   * Construct with root BOrd to start discovery.
   */
  public BNiagaraDiscoverPointsJob(BOrd root)  { setRoot(root); }
  
  ///////////////////////////////////////////////////////////////
  // Thread
  ///////////////////////////////////////////////////////////////

  /**
   * Run the job.
   */
  public void doRun(Context cx) throws Exception
  {
    // getPointEntries reads this context for display names while running on the worker thread;
    // doRun returns as soon as the thread has started.
    this.cx = cx;
    // The thread handle is kept so that doCancel can interrupt the walk.
    jthread = new Thread(this);
    jthread.start();
  }
  
  /**
   * Cancel the job.
   */
  public void doCancel(Context cx) throws Exception
  {
    // Cancel does nothing unless the job is running; otherwise the state becomes canceling and the
    // interrupt is noticed by getPointEntries at its next component.
    if (!getJobState().isRunning())  return;
    setJobState(BJobState.canceling);
    if (jthread != null) jthread.interrupt();
  }
  
  /**
   * Run the scan to create the the discovery results.
   */
  public void run() 
  {
    BJobService jobService = (BJobService)Sys.getService(BJobService.TYPE);
    BComponent[] children = jobService.getChildComponents();
    for (int i = 0; i < children.length; i++)
    {
      // Every other job of this class under the job service is removed before the scan, so only
      // this job's results stay among them.
      if (children[i] instanceof BNiagaraDiscoverPointsJob)
      {
        if (children[i] != this) 
        {
          log().message("removing old job: " + children[i].getName());
          jobService.remove(children[i]);
        }      
      }      
    }
    
    System.gc();
    
    try
    {
      BOrd ord = getRoot();
      // The ORD is resolved relative to the station, and the cast requires it to name a component;
      // a failed cast reaches failed() like any other exception.
      BComponent root = (BComponent)ord.get(Sys.getStation());  
      // The whole tree, rooted at the start component's entry, is added as a child of this job
      // with a null name.
      add(null, getPointEntries(root));  
      progress(100);
      success();
    }                 
    catch(InterruptedException e)
    {
      // The thrown InterruptedException comes from the interrupt check in getPointEntries, after
      // doCancel has interrupted the thread.
      canceled();
    }
    catch(Exception e)
    {
      failed(e);
    }
    finally
    {
      System.gc();
    }
  }
  
  /**
   * Return the point entry tree for the specified component. 
   */
  private final BSedonaPointEntry getPointEntries(BComponent c)
    throws Exception
  {
    log().message("Discover " + c.getDisplayName(cx) + ", " + c.getSlotPath());
    // Each point entry reuses the component's name, carries the property name and has an address
    // of handle, dot and property name; for example, handle 12 and property out give "12.out".
    BSedonaPointEntry res = new BSedonaPointEntry(c.getName());
    res.add("icon", c.getIcon().getOrdList());
    
    Property[] props = c.getPropertiesArray();
    for(int i = 0; i < props.length; ++i)
    {
      // Child components are not points here, because the child loop below reaches them;
      // annotation and hidden properties are skipped as well.
      if (props[i].getType().is(BComponent.TYPE)) continue;
      if (props[i].getType().is(BWsAnnotation.TYPE)) continue;
      if ((c.getFlags(props[i]) & Flags.HIDDEN) != 0) continue;

      Property p = props[i];
      int type = toSedonaDataType(p);
      // Only booleans (1) and numerics (6) become point entries, and every property mapped to 101
      // is dropped.
      if (type == 1 || type == 6)
      {
        BSedonaPointEntry ent = new BSedonaPointEntry(res.getCompName());
        ent.setPropName(p.getName());
        ent.setAddress(c.getHandle() + "." + p.getName());
        ent.setDataType(type);      
        res.add(null, ent);        
      }
    }

    // Thread.interrupted clears the flag as it reads it. Because the check runs once per
    // component, after its properties, a cancel takes effect at the next component boundary.
    if (Thread.interrupted()) throw new InterruptedException();
    heartbeat();

    BComponent[] kids = c.getChildComponents();
    for(int i = 0; i < kids.length; ++i)
    {
      // The test is on the parent c, not on the child, so when c is a job service none of its
      // children are walked.
      if (c instanceof BIJobService) continue;
      
      BSedonaPointEntry kid = getPointEntries(kids[i]);
      // A child's entry is attached only when hasChildren reports true for it.
      if (kid.hasChildren()) res.add(null, kid);
    }
    
    return res;
  }
  
  /**
   * Get sedona data type for slot: 6 for numerics, 1 for booleans, 101 otherwise.
   */
  private final int toSedonaDataType(Property p)
  {
    // Numeric is tested before boolean, so a type that implements both is reported as 6.
    Type t = p.getType();
    if (t.is(BINumeric.TYPE))
      return 6;
    if (t.is(BIBoolean.TYPE))
      return 1;
    return 101;
  }
  
  ///////////////////////////////////////////////////////////////
  // Attributes
  ///////////////////////////////////////////////////////////////
  
  Context cx;
  Thread jthread;
}
