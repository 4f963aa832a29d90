package com.tridium.sedonanet.ui.devicesim;

import com.tridium.nsedona.sox.NSoxSocket;
import com.tridium.sedonanet.driver.BSedonaAddress;

import java.io.File;
import java.util.Hashtable;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.BLocalFileStore;
import javax.baja.file.FileUtil;
import javax.baja.naming.BOrd;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.tool.BWbNavNodeTool;

import sedona.dasp.DaspException;
import sedona.offline.OfflineApp;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

/**
 * BDeviceSimulator is a tool which allows the application developer to bind to --- and execute --- the SVM
 * reference platform for the target device.
 */
public class BDeviceSimulator extends BWbNavNodeTool
{
  //region Property "platformArchive"

  /**
   * Slot for the {@code platformArchive} property.
   * @see #getPlatformArchive
   * @see #setPlatformArchive
   */
  public static final Property platformArchive = newProperty(0, BOrd.make("local:|file:!sedona"), BFacets.make("targetType", "baja:IDirectory"));

  /**
   * Get the {@code platformArchive} property.
   * @see #platformArchive
   */
  public BOrd getPlatformArchive() { return (BOrd)get(platformArchive); }

  /**
   * Set the {@code platformArchive} property.
   * @see #platformArchive
   */
  public void setPlatformArchive(BOrd v) { set(platformArchive, v, null); }

  //endregion Property "platformArchive"

  //region Property "appFile"

  /**
   * Slot for the {@code appFile} property.
   * @see #getAppFile
   * @see #setAppFile
   */
  public static final Property appFile = newProperty(4, BOrd.make("local:|file:!sedona/store/apps"), BFacets.make("targetType", "baja:IFile"));

  /**
   * Get the {@code appFile} property.
   * @see #appFile
   */
  public BOrd getAppFile() { return (BOrd)get(appFile); }

  /**
   * Set the {@code appFile} property.
   * @see #appFile
   */
  public void setAppFile(BOrd v) { set(appFile, v, null); }

  //endregion Property "appFile"

  //region Property "simRunState"

  /**
   * Slot for the {@code simRunState} property.
   * @see #getSimRunState
   * @see #setSimRunState
   */
  public static final Property simRunState = newProperty(0, 0, null);

  /**
   * Get the {@code simRunState} property.
   * @see #simRunState
   */
  public int getSimRunState() { return getInt(simRunState); }

  /**
   * Set the {@code simRunState} property.
   * @see #simRunState
   */
  public void setSimRunState(int v) { setInt(simRunState, v, null); }

  //endregion Property "simRunState"

  //region Action "runSvm"

  /**
   * Slot for the {@code runSvm} action.
   * @see #runSvm()
   */
  public static final Action runSvm = newAction(0, null);

  /**
   * Invoke the {@code runSvm} action.
   * @see #runSvm
   */
  public void runSvm() { invoke(runSvm, null, null); }

  //endregion Action "runSvm"

  //region Action "killSvm"

  /**
   * Slot for the {@code killSvm} action.
   * @see #killSvm(BInteger port)
   */
  public static final Action killSvm = newAction(0, BInteger.make(1876), null);

  /**
   * Invoke the {@code killSvm} action.
   * @see #killSvm
   */
  public BBoolean killSvm(BInteger port) { return (BBoolean)invoke(killSvm, port, null); }

  //endregion Action "killSvm"

  //region Action "stopSvm"

  /**
   * Slot for the {@code stopSvm} action.
   * @see #stopSvm(BInteger port)
   */
  public static final Action stopSvm = newAction(0, BInteger.make(1876), null);

  /**
   * Invoke the {@code stopSvm} action.
   * @see #stopSvm
   */
  public void stopSvm(BInteger port) { invoke(stopSvm, port, null); }

  //endregion Action "stopSvm"

  //region Action "checkForSvm"

  /**
   * Slot for the {@code checkForSvm} action.
   * @see #checkForSvm(BInteger port)
   */
  public static final Action checkForSvm = newAction(0, BInteger.make(1876), null);

  /**
   * Invoke the {@code checkForSvm} action.
   * @see #checkForSvm
   */
  public BString checkForSvm(BInteger port) { return (BString)invoke(checkForSvm, port, null); }

  //endregion Action "checkForSvm"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  /**
   * Values of simRunState: SIM_STOPPED (0) is the default, SIM_RUNNING (1) is set by doRunSvm
   * before the runner thread starts.
   */
  public static final Type TYPE = Sys.loadType(BDeviceSimulator.class);

  //endregion Type

  static final String APP_NAME_BIN = "app.sab";
  private static final String SCODE_NAME_BIN = "kits.scode";
  private static final String SVM_NAME_BIN = "svm.exe";

  public static final int SIM_STOPPED = 0;
  public static final int SIM_RUNNING = 1;

  /**
   * Written by the SimRunner thread under this object's lock and read by getProcess without it,
   * hence volatile.
   */
  volatile Process process;
  String[] command;
  String[] environment;
  File directory;

  public BDeviceSimulator()
  {
    process = null;
    // /K keeps the shell open after svm.exe starts. svm.exe is found by this name in the sandbox
    // directory, because doRunSvm copies whatever .exe it finds to SVM_NAME_BIN.
    command = new String[] { "cmd.exe", "/K", "svm.exe --plat" };
    environment = null;
    directory = null;
  }

  /**
   * Needs svm, kits.scode and app.sab in the platform archive directory, and throws if any is
   * missing. Copies them into a sandbox under the user home, then starts the shell on its own
   * thread.
   */
  public void doRunSvm() throws Exception
  {
    File svmFile, scodeFile, appFile;

    // Get the files from the plat archive
    BIFile ifile = (BIFile)getPlatformArchive().get(BFileSystem.INSTANCE);
    // The platform archive ord must resolve to a local file store, or this cast fails.
    BLocalFileStore platStore = (BLocalFileStore)ifile.getStore();
    File platformDir = platStore.getLocalFile();
    svmFile = getSvmFile(platformDir);
    scodeFile = getScodeFile(platformDir);
    appFile = getAppFile(platformDir);

    if (svmFile == null)
    {
      throw new BajaRuntimeException("No SVM executable found in platform archive location");
    }
    if (scodeFile == null)
    {
      throw new BajaRuntimeException("No SCODE file found in platform archive location");
    }
    if (appFile == null)
    {
      throw new BajaRuntimeException("No APP file found in platform archive location");
    }
    //Create the sandbox dir
    File dir = new File(Sys.getUserHome(), "sedonaDeviceSim");
    // mkdir creates only the last level, so the user home must already exist.
    if (!dir.exists())
    {
      if (dir.mkdir() == false)
      {
        throw new BajaRuntimeException("Cannot create sandbox directory for simulation");
      }
    }

    File sandboxSvmFile = new File(dir, SVM_NAME_BIN);
    File sandboxScodeFile = new File(dir, SCODE_NAME_BIN);
    File sandboxAppFile = new File(dir, APP_NAME_BIN);

    // Each file is deleted before copying so a previous run's copy is always replaced.
    FileUtil.delete(sandboxSvmFile);
    FileUtil.copy(svmFile, sandboxSvmFile);
    FileUtil.delete(sandboxScodeFile);
    FileUtil.copy(scodeFile, sandboxScodeFile);
    FileUtil.delete(sandboxAppFile);
    FileUtil.copy(appFile, sandboxAppFile);
    // Set before the thread starts, because SimRunner reads it as the working directory.
    directory = dir;
    // Set before start: SimRunner launches nothing if a kill has reset this first.
    setSimRunState(SIM_RUNNING);
    SimRunner s = new SimRunner();
    s.start();
  }

  /**
   * Same as kill, then copies the sandbox app back to the appFile target. The copy comes after the
   * quit so it reads the app the SVM was running.
   */
  public void doStopSvm(BInteger port) throws Exception
  {
    try
    {
      setSimRunState(SIM_STOPPED);
      doKillSvm(port);
      copyApp();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns whether the "quit" command reached the app. The process is destroyed either way.
   */
  public BBoolean doKillSvm(BInteger port) throws Exception
  {
    try
    {
      // Reset before anything else so a SimRunner that has not yet taken the lock will not launch.
      setSimRunState(SIM_STOPPED);

      boolean result;

      result = invokeAppCmd(port, "quit");

      // Same lock as SimRunner, so a process it has just started is seen and destroyed here.
      synchronized (this)
      {
        if (process != null)
        {
          process.destroy();
        }
        process = null;
      }
      return BBoolean.make(result);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns null when no DASP connection can be made on the port, otherwise the platform ID the
   * SVM reports. Short timeouts keep a probe of an idle port brief.
   */
  public BString doCheckForSvm(BInteger port) throws Exception
  {
    BString platformId = null;
    String readPlatformId = "unknown";

    SoxClient soxClient = null;
    try
    {
      Hashtable opts = new Hashtable();
      opts.put("dasp.connectTimeout", "300");
      opts.put("dasp.receiveTimeout", "300");
      soxClient = getSoxClient(port.getInt(), opts);
      readPlatformId = soxClient.readVersion().platformId;
    }
    catch (DaspException e)
    {
      return null;
    }
    finally
    {
      if (soxClient != null)
      {
        soxClient.close();
      }
    }

    platformId = BString.make(readPlatformId);
    return platformId;
  }

  public Process getProcess()
  {
    return process;
  }

  /**
   * The appFile ord names the target file itself. A target ending in .sab gets the binary as is;
   * any other name gets the app re-encoded as XML.
   */
  private final void copyApp() throws Exception
  {
    // Get the target app file the appFile ord points to
    BIFile ifile = (BIFile)getAppFile().get(BFileSystem.INSTANCE);
    BLocalFileStore platStore = (BLocalFileStore)ifile.getStore();
    File destDir = platStore.getLocalFile();
    // Copy the updated SAB file back, converting to XML unless the target is a .sab
    File appFile = new File(directory, BDeviceSimulator.APP_NAME_BIN);
    FileUtil.delete(destDir);
    if (destDir.getName().endsWith(".sab"))
    {
      FileUtil.copy(appFile, destDir);
    }
    else
    {
      OfflineApp.decodeAppBinary(appFile).encodeAppXml(destDir);
    }
  }

  /**
   * Get the SVM executable file from the passed directory
   */
  private static final File getSvmFile(File pDir)
  {
    // The first name ending in .exe wins; File.list gives no ordering guarantee.
    String[] nameArray = pDir.list();
    for (int i = 0; i < nameArray.length; i++)
    {
      if (nameArray[i].endsWith(".exe"))
      {
        return new File(pDir, nameArray[i]);
      }
    }

    return null;
  }

  /**
   * Get the SCODE file from the passed directory
   */
  private static final File getScodeFile(File pDir)
  {
    File f = new File(pDir, BDeviceSimulator.SCODE_NAME_BIN);
    if (!f.exists())
    {
      return null;
    }
    return f;
  }

  /**
   * Get the SAB file from the passed directory
   */
  private static final File getAppFile(File pDir)
  {
    File f = new File(pDir, BDeviceSimulator.APP_NAME_BIN);
    if (!f.exists())
    {
      return null;
    }
    return f;
  }

  /**
   * Connects with the client's default options.
   */
  private final SoxClient getSoxClient(int port) throws Exception {
    return getSoxClient(port,null);
  }

  private final SoxClient getSoxClient(int port,Hashtable opts) throws Exception
  {

    // Always reaches localhost; only the port selects the SVM.
    BSedonaAddress address = new BSedonaAddress("localhost", port);
    BUsernameAndPassword credentials = new BUsernameAndPassword("admin", "");
    SoxClient soxClient;
    soxClient = NSoxSocket.getDefault().makeSoxClient(
       address.getInetAddress(),
       address.getSoxPort(),
       credentials.getUsername(),
       credentials.getPassword().getString());

    soxClient.connect(opts);
    return soxClient;
  }

  /**
   * Invokes the named slot on the app component with no argument. Returns false on any failure,
   * including no SVM listening, and never throws.
   */
  private final boolean invokeAppCmd(BInteger port, String cmd)
  {
    SoxClient testClient = null;
    try
    {
      testClient = getSoxClient(port.getInt());
      SoxComponent testApp = testClient.loadApp();
      testClient.invoke(testApp, testApp.slot(cmd), null);
      return true;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return false;
    }
    finally
    {
      if (testClient != null) {testClient.close();}
    }
  }

  class SimRunner
    extends java.lang.Thread
  {
    public void run()
    {
      try
      {
        Process p;
        synchronized (BDeviceSimulator.this)
        {
          if (getSimRunState() != SIM_RUNNING) return;  // killed before it started
          // its error output joins its output, which the view reads: a full pipe would block it
          p = process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
        }
        // Blocks this thread until the shell exits; only the exception path below changes
        // simRunState.
        p.waitFor();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        setSimRunState(SIM_STOPPED);
      }
    }
  }

}
