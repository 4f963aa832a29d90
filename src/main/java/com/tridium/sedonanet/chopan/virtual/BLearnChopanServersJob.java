/*
 * Builds a list of Chopan server endpoints as a background job. The constructor captures a client
 * device and its Sedona network, and doRun starts a worker thread. That thread fills the
 * learnedServers folder with one BVirtualChopanDevice for each network device other than the
 * client, and then one for this station. Each entry pairs an address with a Chopan port. doCancel
 * marks the job canceling and interrupts the worker, which checks for interruption once per device
 * and reports canceled; any other exception reports failure.
 */
package com.tridium.sedonanet.chopan.virtual;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;
import com.tridium.sys.NreLib;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUnrestrictedFolder;

/**
 * BLearnChopanServersJob collects the Chopan servers of the devices
 * in the Sedona network, plus this station, into the learnedServers folder.
 *
 */
public class BLearnChopanServersJob
  extends BJob
{
  public BUnrestrictedFolder getLearnedServers()
  {
    return (BUnrestrictedFolder)get(learnedServers);
  }

  public void setLearnedServers(BUnrestrictedFolder folder)
  {
    set(learnedServers, folder, null);
  }

  /**
   * Transient and read-only, so the learned entries are rebuilt by each run rather than persisted
   * or edited; the folder starts empty.
   */
  public static final Property learnedServers =
    newProperty(Flags.READONLY|Flags.TRANSIENT|Flags.HIDDEN, new BUnrestrictedFolder(), null);

  public Type getType()
  {
    return TYPE;
  }

  public void doRun(Context cx)
    throws Exception
  {
    // doRun returns as soon as the thread starts; the worker reports completion itself through
    // success, canceled or failed.
    this.cx = cx;
    thread = new JobThread();
    thread.setName(toPathString()+"_LearnChopanServersThread");
    thread.start();
  }

  public void doCancel(Context cx)
    throws Exception
  {
    // Only a running job is interrupted; a cancel on a finished or not-yet-started job does
    // nothing.
    if (getJobState().isRunning())
    {
      setJobState(BJobState.canceling);
      thread.interrupt();
    }
  }

  class JobThread
    extends Thread
  {
    public void run()
    {
      try
      {
        // network is set only by the one-argument constructor, so the job must be built with a
        // client before it runs.
        BSedonaBaseDevice[] devices = network.getDeviceList();

        log().message("Discovering servers");

        // Add myself
        BVirtualChopanDevice me = new BVirtualChopanDevice();
        // The station entry uses the local host address and the port of the network's own Chopan
        // server; it is added after the loop, so it comes last in the folder.
        me.setAddress(NreLib.getLocalHost().getHostAddress());
        me.setChopanPort(network.getChopanServer().getPort());

        for (int i=0; i<devices.length; i++)
        {
          if (Thread.interrupted()) throw new InterruptedException();
          // Progress counts the device being handled, including a skipped client; for example,
          // with 4 devices it reports 25, 50, 75 and 100.
          progress((int)(((float)i+1) * 100 / devices.length));
          // skip the 'client'
          if (devices[i].equals(client))
            continue;

          log().message("Discovered "+devices[i].getName());
          BVirtualChopanDevice host = new BVirtualChopanDevice();
          // framework call 9900 yields the device's address as seen from the client
          String address = (String)network._fw(9900, client, devices[i], null, null);
          host.setAddress(address);
          host.setChopanPort(devices[i].getAddress().getChopanPort());
          // Entries are keyed by device name, while the station entry is keyed by the station
          // name.
          getLearnedServers().add(devices[i].getName(), host);
        }

        getLearnedServers().add(Sys.getStation().getStationName(), me);

        progress(100);
        success();
      }
      catch (InterruptedException ex)
      {
        canceled();
      }
      catch (Exception ex)
      {
        failed(ex);
      }
    }
  }

  public BLearnChopanServersJob()
  {
  }

  /**
   * The client is left out of the learned list, and its network supplies both the device list and
   * the station's Chopan port.
   */
  public BLearnChopanServersJob(BSedonaBaseDevice client)
  {
    this.client = client;
    network = client.getSedonaNetwork();
  }

  BSedonaBaseDevice client;
  BSedonaBaseNetwork network;
  Context cx;
  Thread thread;

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BLearnChopanServersJob.class);
}
