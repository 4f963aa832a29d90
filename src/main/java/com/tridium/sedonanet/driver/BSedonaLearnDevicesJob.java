/*
 * Background job that discovers Sedona devices and lists them in its learnedDevices folder. doRun
 * starts a JobThread, which calls run(). run() sends a discovery request through the given DASP
 * socket, waits the configured number of seconds in seven sleeps while moving the progress bar,
 * then copies the network's discovered entries into the folder. Afterwards the thread marks the
 * job successful unless it has already failed. The socket is closed in all cases. Cancelling
 * interrupts the thread, and failed(String) turns a failure during cancelling into a cancelled
 * job.
 */
package com.tridium.sedonanet.driver;

import com.tridium.nsedona.dasp.DiscoveryDaspSocket;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.job.JobCancelException;
import javax.baja.log.Log;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

/**
 * Job to learn devices from the IP network.
 */

public class BSedonaLearnDevicesJob extends BJob
{
  
  public BSedonaLearnDevicesJob(){
	  init();
	  ddSocket = null;
	  config = null;
	  network = null;
	  
  }
  /**
   * All three arguments are kept for the job's whole life. run() reads config and network without
   * a null check on the network, so this constructor must be used for a real run.
   */
  public BSedonaLearnDevicesJob(DiscoveryDaspSocket ds, BSedonaDeviceDiscoveryConfig c, BSedonaBaseNetwork network)
  {
	  init();
	  ddSocket = ds;
	  config = c;
	  this.network = network;
  }
  private final void init()
  {
	  waitTime = 0;
  }
  
  /**
   * Holds one BSedonaLearnDeviceEntry child for each distinct device found.
   */
  public final static Property learnedDevices = newProperty( 0x0007, new BFolder(), null );

  public BFolder getLearnedDevices(){ return (BFolder)get( learnedDevices ); }

  public void setLearnedDevices(BFolder v){ set( learnedDevices, v, null ); }


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaLearnDevicesJob.class);
 
  /**
   * Returns at once; the job's work, and its final success or failure, happen on the new thread.
   */
  public void doRun( Context cx)
  {
	  this.thread = new JobThread(toPathString(),cx);
	  this.thread.start();	  
  }

  /**
   * Only a running job is moved to canceling. The interrupt wakes the thread from its sleep, which
   * then throws JobCancelException.
   */
  public void doCancel(Context cx)
  {
    if( getJobState().isRunning() ) 
    {
    	setJobState(BJobState.canceling);
    	if (this.thread!=null){
    		this.thread.interrupt();
    	}
    }
  }

  void addLearnedDevice(BSedonaLearnDeviceEntry entry) 
  {
    // The slot name is "device_" plus the entry's address text, escaped so it forms a legal slot
    // name; an entry whose name already exists is skipped and not logged.
    String s = "device_" + entry;
    s = SlotPath.escape(s);

    // skip devices already added
    if (getLearnedDevices().get(s) == null)
    {
      getLearnedDevices().add(s, entry);
      logMessage("found device " + entry); 
    }
  }

  void removeLearnedDevice(BSedonaLearnDeviceEntry entry) 
  {
    // Uses the same escaped name as addLearnedDevice, and does nothing when no such child exists.
    String s = SlotPath.escape("device_" + entry);
    if( getLearnedDevices().get(s) != null )
    {
      getLearnedDevices().remove(s);
    }
  }
  
  
  ///////////////////////////////////////////////////////////////////////////////////
  // Job implementation
  ///////////////////////////////////////////////////////////////////////////////////
  public void run(Context cx)
    throws Exception
  {
    logMessage("Sedona Device Discovery...");
    if (ddSocket != null) {
      // The discovery request is only sent here; the replies are collected by the network, and
      // run() reads them after the wait.
      ddSocket.discover(config.getSelectedInterface().getIp(), config.getPort(), config.getUseIpV6());
    }
    progress(5);
    try{
    	if (this.config != null) {
    		this.waitTime = this.config.getWaitTime();
    	}
    	
    	// A wait of 0 jumps the progress straight to 50 without sleeping.
    	if (waitTime > 0)
    	{
    		logMessage("Waiting " + waitTime + " sec for discovery responses..." );
    		// The wait is turned into milliseconds and split into seven equal sleeps. For example,
    		// 10 seconds gives 10000 ms and sleeps of 1428 ms, with progress moving 15, 25 and so
    		// on up to 75.
    		waitTime = 1000 * waitTime;
    		int incr = (int)(waitTime / (double)7);
    		for (int i=1; i<=7; i++)
    		{
    			// When the job is no longer alive, a cancel is requested before the next sleep.
    			if (!isAlive())
    				cancel();                                                  
    			// An interrupt from doCancel becomes a JobCancelException, which leaves run()
    			// through the outer catch and finally.
    			try { Thread.sleep(incr); } catch(InterruptedException e) { throw new JobCancelException(); }
    			progress(5 + 10*i);
    		}
    	}
    	else
    	{
    		progress(50);
    	}
    	
	    // if the list is empty fail
	    BSedonaLearnDeviceEntry[] entries = network.getDiscoveredDevices();
	    // A null or empty list ends the run through failed(String), which records a failure, or a
	    // cancel when the job is already cancelling, and then returns normally.
	    if (entries==null)
	    {
	      failed("Null address list!");
	      return;
	    }else if (entries.length==0) {
	      failed("No devices found!");
	      return;	    	
	    }
	    else
	    {
	      int total = entries.length;
	      logMessage("Found " + total + (total == 1 ? " entry" : " entries"));
	      // progress
	      int p = getProgress();
	      // The remaining progress is shared out among the entries. After a 10-second wait p is
	      // 75, so with 3 entries incr is 8 and progress goes 75, 83, 91.
	      int incr = (100 - p) / total;
	      
	      // process each entry
	      for(int i=0; i<total; i++)
	      {
	        progress(p + incr*i);
	        addLearnedDevice(entries[i]);
	        logMessage("added " + entries[i]);
	      }
	    }
    }catch(Exception e){
    	e.printStackTrace();
    	throw e;
    }
    finally
    {
    	// The socket is closed whether the run succeeds, fails or is cancelled.
    	if (ddSocket != null) {
    		ddSocket.close();
    	}
    }
  }
  
  /*==========================================================
  // JobThread  Thread that runs the discovery job
  //==========================================================*/
  
  class JobThread extends Thread{
	Context cx;

	 JobThread(String jobName, Context cx)
	 {
			super(jobName);
			this.cx= cx;
	 }
	 
	 @Override
	 public void run()
	 {
		try
		{
			// If run ends by calling failed(String), the state check below stops success() from
			// overriding that outcome.
			BSedonaLearnDevicesJob.this.run(this.cx);
			
			if (BSedonaLearnDevicesJob.this.getJobState()!=BJobState.failed)				
				BSedonaLearnDevicesJob.this.success();	  
		}
		catch(Throwable e)
		{
		  BSedonaLearnDevicesJob.this.failed(e); 	
		}	
	 }
  
  }

  ///////////////////////////////////////////////////////////////
  // Failed/Logging
  ///////////////////////////////////////////////////////////////

  /**
   * Mark the job failed.  If the job is being canceled,
   * then we want to consider the job canceled, not failed.
   */
  public void failed(String reason)
  {
    // if job was cancelled, then we want to ignore
    // the exception and finish as canceled
    if( getJobState() == BJobState.canceling ) {
      // A failure that arrives while cancelling is recorded as a cancel, not a failure.
      canceled();
      return;
    }
    
    log().failed("Job Failed:" + reason);
    complete(BJobState.failed);
  }

  //
  // Log messages
  //
  private final void logMessage(String s)
  {
    // The message always goes to the job's own log, and also to the network's log when a network
    // is set.
    log().message( s );
    
    if (network != null) 
    {
      // The network log's severity is set to MESSAGE for one message and then put back, so the
      // message gets through whatever the current setting is.
      int s0 =network.getLog().getSeverity();
      network.getLog().setSeverity(Log.MESSAGE);
      network.getLog().message("Learn Sedona Devices Job:" + s);
      network.getLog().setSeverity( s0 );
    }
      
  }

  ///////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////
  
  final DiscoveryDaspSocket ddSocket;
  final BSedonaDeviceDiscoveryConfig config;  
  final BSedonaBaseNetwork network;
  /**
   * Set by doRun so doCancel can interrupt it; it is null until the job runs.
   */
  JobThread thread;
  int waitTime;
  
}
