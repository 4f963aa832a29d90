/*
 * A job that replaces the super user on each device of a Sedona network with the credentials it
 * was built with. doRun starts a separate thread running run, which walks the network's device
 * list, reports progress and handles one device at a time through changeRemoteSuperuser over a SOX
 * connection. A failing device is logged and does not stop the loop, but any failure makes the
 * whole job end as failed. doCancel interrupts that thread, and run checks for the interrupt
 * before each device.
 */
package com.tridium.sedonanet.driver;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.job.JobCancelException;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Buf;
import sedona.Int;
import sedona.Schema;
import sedona.Slot;
import sedona.Value;
import sedona.offline.OfflineComponent;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.util.UserUtil;

public final class BChangeSuperuserJob extends BJob implements Runnable
{
  // Constructors ///////////////////////////////////////////////////////////

  public BChangeSuperuserJob() { this(null, null); }
  
  /**
   * net supplies the devices to update, and creds holds the new super user name and password that
   * every device should end up with.
   */
  public BChangeSuperuserJob(BSedonaBaseNetwork net, BUsernameAndPassword creds)
  {
    this.network = net;
    this.creds   = creds;
  }
  
  public Type getType() { return TYPE; }  
  public static final Type TYPE = Sys.loadType(BChangeSuperuserJob.class);
 
  // Init ///////////////////////////////////////////////////////////////////
  
  public void doRun(Context cx) throws Exception
  {
    // Running the work on its own thread lets doRun return at once while devices are handled one
    // after another.
    this.cx = cx;
    this.jthread = new Thread(this);
    jthread.start();
  }

  public void doCancel(Context cx) throws Exception
  {
    // Only a running job moves to canceling, and the interrupt sets the flag that run checks at
    // the top of each device iteration.
    if (getJobState().isRunning())
    {
      setJobState(BJobState.canceling);
      if (jthread != null) jthread.interrupt();
    }
  }
  
  // Run ///////////////////////////////////////////////////////////////////
  
  public void run()
  {    
    try
    {
      boolean fail = false;
      BSedonaBaseDevice[] devices = network.getDeviceList();
      for (int i=0; i<devices.length; ++i)
      {
        BSedonaBaseDevice device = devices[i];
        // Thread.interrupted clears the flag as it reads it, so a cancel takes effect between
        // devices rather than in the middle of one.
        if (Thread.interrupted()) throw new JobCancelException();
        // Progress counts devices already processed: with 4 devices, i=1 reports 25 and i=3
        // reports 75, and the 100 comes only after the loop.
        progress((int)(i/(double)devices.length*100.0));
        
        try                          
        {
          BUsernameAndPassword deviceCreds = device.getCredentials();
          // A device whose stored credentials already match is skipped and logged, and it counts
          // as neither a success nor a failure.
          if (deviceCreds.equivalent(creds))
          {
            log().message(device.getName() + " already has this super user");
            continue;
          }
          // Throwing here sends the device to the catch below, so an unavailable device counts as
          // a failure and makes the job fail at the end.
          if (device.isDown() || device.isFatalFault() || device.isDisabled())
            throw new Exception(device.getName() + " is down. Skipping.");
            
          changeRemoteSuperuser(device); 
          log().success("Device " + device.getName());
          // Reaching this line means the SOX session worked with the new credentials, so the
          // device's health is marked ok.
          device.pingOk();
        }
        catch(Throwable e)
        { 
          // Catching Throwable per device keeps the loop going, and the fail flag remembers that
          // at least one device did not update.
          log().failed("Device " + devices[i].getName(), e);
          fail = true;
        }
      }
      // The throw lands in the outer catch and becomes failed(e), so success() is reached only
      // when no device failed.
      if (fail) throw new Exception("Some devices failed to update super user. See log for details");
      progress(100);
      success();
    }
    catch(Throwable e)
    { 
      failed(e);
    }
  }
  
  /**
   * When the user name stays the same (ren), the existing user's config slots are overwritten in
   * place. Otherwise a new user is added, the device's stored credentials are switched, and the
   * old user is deleted. Example: old "admin" and new "admin" gives ren true, while old "admin"
   * and new "root" gives ren false.
   */
  private final void changeRemoteSuperuser(BSedonaBaseDevice device) throws Exception
  {
    SoxClient sox = device.makeSoxClient();
    BUsernameAndPassword oldCreds = device.getCredentials();
    boolean ren = oldCreds.getUsername().equals(creds.getUsername());
    try
    { 
      // connect
      sox.connect();
      
      // get user service
      Schema schema = sox.readSchema();
      sedona.Type userType   = schema.type("sys::User");
      sedona.Type userSvcType = schema.type("sys::UserService"); 
      // Uses the first UserService the query returns, and an empty result throws here, which
      // counts as a failure for this device.
      SoxComponent userSvc = sox.load(sox.queryService(userSvcType)[0]);
      SoxComponent user    = (SoxComponent)userSvc.getChild(oldCreds.getUsername());
      // The device's currently stored user name must exist under the user service, because that
      // user is either rewritten or deleted later.
      if (user == null) throw new IllegalStateException("could not find current super user: " + oldCreds.getUsername());

      // check if new user name is already taken
      SoxComponent conflict = (SoxComponent)userSvc.getChild(creds.getUsername());
      // When renaming is not needed, the "conflict" found is the current user itself, so the check
      // applies only to a different name.
      if (!ren && conflict != null)
        throw new Exception("There is already a user with name: " + creds.getUsername());

      // build config props for user with new credentials
      OfflineComponent tmp = new OfflineComponent(userType);
      // The new user's property values are built on an offline copy of sys::User, so they can be
      // read back in config-slot order.
      tmp.set("cred", new Buf(UserUtil.credentials(creds.getUsername(), creds.getPassword().getString())));
      // -1 as an int has all bits set, and 0xff does the same for the byte value.
      tmp.set("perm", Int.make(-1));
      tmp.set("prov", sedona.Byte.make(0xff));

      // get sedona sys::User config slots
      Slot[] slots = userType.configProps();
      // userParams holds the values in configProps order, which is the form sox.add takes for the
      // new user.
      Value[] userParams = new Value[slots.length];
      for (int i=0; i<slots.length; ++i) 
        userParams[i] = tmp.get(slots[i]);
      
      // watch out sedona is not transactional - power fail during this
      if (ren)  // update existing user
      {
        for (int i=0; i<slots.length; ++i) 
          sox.write(user, slots[i], tmp.get(slots[i]));
      }
      else  // add new user
      {
        // The new user is created under the user service with the new name as its component name.
        sox.add(userSvc, userType, creds.getUsername(), userParams);
      }
      
      // change credentials on the device
      try { device.setCredentials(new BUsernameAndPassword(creds.getUsername(), creds.getPassword())); }
      catch(Exception e) { throw new Exception("Could not set credentials on device", e); }
      
      // if new user, delete old superuser 
      if (!ren)
        sox.delete(user);
        
      // save the app
      try
      {
        // Saving persists the changed users in the device app. A failure here is reported as
        // partial because the users were already changed.
        SoxComponent app = sox.loadApp();
        sox.invoke(app, app.slot("save"), null);
      }
      catch(Exception e) { throw new Exception("Partial sucess. Super user was changed, but app failed to save", e); }
    }
    finally
    {
      // close sox session
      sox.close();
    }
  }

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

  private final BSedonaBaseNetwork network;
  private final BUsernameAndPassword creds;
  /**
   * Set by doRun and interrupted by doCancel. It is null until doRun has been called.
   */
  private Thread jthread;
  private Context cx;
 
}
