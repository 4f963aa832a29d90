/*
 * Provides a Workbench view for choosing a Sedona app file and a simulator platform, then
 * starting, provisioning, stopping or killing a simulator SVM process. Editing the app chooser
 * fires validateApp. doValidateApp decodes the app, records its platform service type, and calls
 * doLoadSimPlatforms, which scans Env.home/platforms/db for matching simulator platforms and sets
 * validApp. Run starts an SvmRunner thread: it reads the Sox port with validatePut, checks for a
 * running SVM, starts the process, streams its output, and calls provisionApp, which verifies kits
 * and runs the build and transfer tasks. The app, platSvcType, soxPort and kits fields carry state
 * between these steps, and devicesim and the SVM output panes are static, so every instance of the
 * view shares them.
 */
package com.tridium.sedonanet.ui.devicesim;

import com.tridium.nsedona.env.KitDb;
import com.tridium.nsedona.kitmgr.KitManagerModel;
import com.tridium.nsedona.kitmgr.ManagerVerifier;
import com.tridium.nsedona.sox.BSoxClientPlatform;
import com.tridium.nsedona.sox.PlatformSession;
import com.tridium.platform.ui.util.BTextOutputPane;
import com.tridium.sedonaProvisioning.ProvCx;
import com.tridium.sedonaProvisioning.ProvKitManagerModel;
import com.tridium.sedonaProvisioning.ProvTask;
import com.tridium.sedonaProvisioning.tooltasks.BuildApp;
import com.tridium.sedonaProvisioning.tooltasks.BuildScode;
import com.tridium.sedonaProvisioning.tooltasks.TransferFiles;
import com.tridium.sedonanet.ui.point.BFileOrdFE;
import com.tridium.ui.BListDropDownDisplay;
import com.tridium.ui.theme.Theme;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.BLocalFileStore;
import javax.baja.file.FilePath;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.naming.BOrd;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Action;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.file.BFileChooser;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.pane.BTabbedPane;
import javax.baja.util.Array;
import javax.baja.util.CannotValidateException;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;
import javax.baja.workbench.view.BWbComponentView;

import sedona.Depend;
import sedona.Env;
import sedona.Kit;
import sedona.Schema;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;
import sedona.platform.PlatformManifest;
import sedona.sox.KitVersion;
import sedona.util.Version;
import sedona.xml.XElem;
import sedona.xml.XParser;

public class BDeviceSimulatorView extends BWbComponentView implements ProvCx.IProvLog
{
  /**
   * Linked to the app chooser's textModified event in the constructor, so each edit of the app
   * path runs doValidateApp.
   */
  public static final Action validateApp = newAction(0, null);
  /**
   * Dispatches to doLoadSimPlatforms; doValidateApp also calls that method directly after decoding
   * an app.
   */
  public static final Action loadSimPlatforms = newAction(0, null);

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public void validateApp()
  {
    invoke(validateApp, null, null);
  }

  public void loadSimPlatforms()
  {
    invoke(loadSimPlatforms, null, null);
  }

  public Type getType()
  {
    return TYPE;
  }

  /**
   * Builds a two-column grid that pairs each label with its chooser. Both choosers must already
   * exist, which init guarantees by running first in the constructor.
   */
  private final void initFiles()
  {
    files = new BGridPane(2);
    files.setRowGap(10);
    files.setColumnGap(10);

    files.add(null, new BLabel(lex.getText("devicesim.appFile")));
    files.add("appCh", appChooser);
    files.add(null, new BLabel(lex.getText("devicesim.simPlatform")));
    files.add("parCh", parChooser);
  }

  /**
   * Each button wraps its command, so enableButtons and disableButtons change a button's state by
   * enabling or disabling the command. The commands are owned by this view.
   */
  private final void initButtons()
  {
    this.runSvm = new RunSvm(this);
    this.killSvm = new KillSvm(this);
    this.stopSvm = new StopSvm(this);

    buttons = new BGridPane(1);
    buttons.setUniformColumnWidth(true);
    buttons.setRowGap(25);
    buttons.setColumnAlign(BHalign.center);
    buttons.add("run", new BButton(runSvm, true, true));
    buttons.add("kill", new BButton(killSvm, true, true));
    buttons.add("stop", new BButton(stopSvm, true, true));
  }

  /**
   * The two panes are created before the tabs are built. log and error write into provPane and
   * errPane and select them here, so initTabs must run before any logging.
   */
  private final void initTabs()
  {
    initProvTab();
    initErrTab();
    tabs = new BTabbedPane();
    tabs.addPane(lex.getText("devicesim.prov"), provIcon, provTab);
    tabs.addPane(lex.getText("devicesim.err"), errIcon, errTab);
  }

  private final void initProvTab()
  {
    // setup provisioning tab
    provPane = new BTextOutputPane(20, 60);
    // Auto-scroll keeps the newest provisioning line visible as tasks append output.
    provPane.setUseAutoScroll(true);
    provTab = provPane;
  }

  private final void initErrTab()
  {
    errPane = new BTextOutputPane(20, 60);
    errTab = errPane;
  }

  /**
   * When the simulator reports it is running, the saved app file is restored and the platform
   * entry whose ord equals the stored archive is selected. If several entries match, the last one
   * wins. Only entries already in the list, which doLoadSimPlatforms fills, can match.
   */
  protected void doLoadValue(BObject c, Context cx)
    throws Exception
  {
    devicesim = (BDeviceSimulator)c;

    int runState = devicesim.getSimRunState();

    if (runState == BDeviceSimulator.SIM_RUNNING)
    {
      appChooser.loadValue(devicesim.getAppFile());

      int numItems = parChooser.getList().getItemCount();

      for (int i = 0; i < numItems; i++)
      {
        if (((Plat)parChooser.getList().getItem(i)).path.equals(devicesim.getPlatformArchive()))
        {
          parChooser.setSelectedIndex(i);
        }
      }
    }
    else
    {
      // When the simulator is not running, the chooser starts at the sedona folder of the local
      // file space instead of at a specific app.
      BOrd sedonaHome = BOrd.make("local:|file:!sedona");

      appChooser.loadValue(sedonaHome);
    }

    // validApp stays false until a platform scan succeeds, so the buttons remain disabled until
    // then.
    enableButtons();
  }

  /**
   * bOutPane is static, so the same widget is placed into whichever view is primed. deactivated
   * swaps it back out for nullWidget.
   */
  public void prime()
  {
    main.setCenter(bOutPane);
  }

  public void deactivated()
  {
    main.setCenter(nullWidget);
  }

// HELPER CODE

  public void doValidateApp()
  {
    // Rejects app files stored under the platform db. A directory hides the platform chooser; a
    // file is decoded and then triggers a platform rescan. Any exception reports an error, clears
    // validApp and disables the buttons.
    BIFile appFile;

    try
    {
      BOrd appOrd = (BOrd)appChooser.saveValue(getCurrentContext());
      appFile = (BIFile)appOrd.get(BFileSystem.INSTANCE);

      // Two forms of the platform db path are compared: one built from Env.home, the other
      // resolved through the local file store from the sedona ord. The two can differ.
      String sedonaDb = new File(Env.home, "platforms/db").getPath();

      String bootstrapDb =
        ((BLocalFileStore)((BIFile)BOrd.make("local:|file:!sedona/platforms/db").get(BFileSystem.INSTANCE)).getStore()).getLocalFile().getPath();

      // indexOf makes the test below a substring check, so a file at any depth under either db
      // folder, for example .../platforms/db/x/app.sab, is rejected.
      String fileDb = ((BLocalFileStore)appFile.getStore()).getLocalFile().getPath();


      // Disallow selection of application files that are in the platform db or bootstrap folders.
      if ((fileDb.indexOf(sedonaDb) >= 0) ||
          (fileDb.indexOf(bootstrapDb) >= 0) )
      {
        error(lex.getText("devicesim.err.bootstrapApp"), null, false);
        validApp = false;
        disableButtons();
        return;
      }

      // A directory is not an app file; hide the platform chooser.
      if(appFile.isDirectory())
      {
        // For a directory, no decode or rescan happens here.
        this.parChooser.setVisible(false);
      }
      else
      {
        this.parChooser.setVisible(true);

        // decodeFile also sets platSvcType, which the platform scan filters on, so decoding must
        // come before doLoadSimPlatforms.
        app = decodeFile(appFile);

        doLoadSimPlatforms();
      }
    }
    catch (Exception e)
    {
      // The shutdown flag is false, so a failed validation reports the error without killing a
      // running SVM.
      error(MessageFormat.format(lex.getText("devicesim.err.appCompatibility"), e.toString()), e, false);
      validApp = false;
      disableButtons();
    }
  }

  /**
   * Rebuilds the platform dropdown from scratch on every call. With one or more matches, it
   * preselects the first and sets validApp. With none, it shows a red notice and clears validApp.
   */
  public void doLoadSimPlatforms()
  {
    try
    {
      // Restores the normal list display, because an earlier empty scan may have replaced it with
      // the red notice label.
      parChooser.setDisplayWidget(new BListDropDownDisplay());
      parChooser.getList().removeAllItems();

      // always rescan - never cache results
      File platsDir = new File(Env.home, "platforms/db");

      // This exception is caught below and reported through error, which also leaves validApp
      // false.
      if (!platsDir.exists())
      {
        throw new RuntimeException("Sedona Home:" + Env.home + " does not exist!");
      }

      // iterate across the entries of the platform db
      File[] dirs = platsDir.listFiles();
      // Only directories directly under the db folder are searched; findSimPlatforms recurses from
      // each one.
      for (int i = 0; i < dirs.length; i++)
      {
        if (dirs[i].isDirectory())
          findSimPlatforms(dirs[i], parChooser.getList());
      }

      int numItems = parChooser.getList().getItemCount();
      log("Found " + numItems + " compatible platform" + (numItems != 1 ? "s." : "."));
      if (numItems > 0)
      {
        parChooser.getList().setSelectedIndex(0);
        // The dropdown is disabled when exactly one platform is found, because there is nothing to
        // choose. For example, three matches leave it enabled with index 0 selected.
        parChooser.setEnabled(numItems != 1);
        validApp = true;
      }
      else
      {
        BLabel notice = new BLabel(lex.getText("devicesim.noPlatforms"));
        notice.setForeground(BBrush.makeSolid(BColor.red));
        this.parChooser.setEnabled(false);
        this.parChooser.setDisplayWidget(notice);
        validApp = false;
      }
    }
    catch (Exception e)
    {
      error(MessageFormat.format(lex.getText("devicesim.err.loadSimPlat"), e.toString()), e, false);
      validApp = false;
    }

    // This runs after both the success path and the catch, so the button states always follow the
    // final value of validApp.
    enableButtons();
  }

////////////////////////////////////////////////////////////////
// OutputPane
////////////////////////////////////////////////////////////////

  /**
   *  Implement the {@link ProvCx.IProvLog log} interface method.
   */
  public void log(String msg)
  {
    // A null message is dropped silently rather than printed.
    if (msg != null)
    {
      provPane.append(msg + '\n');
    }
  }

  /**
   *  Implement the {@link ProvCx.IProvLog log} interface method.
   *  Prefixes the message with the level as a percentage.
   */
  public void log(String msg, double level)
  {
    if (msg != null)
    {
      // The cast truncates the level, so 42.7 prints as "[42%] :: msg".
      provPane.append("[" + (int)level + "%] :: " + msg + '\n');
    }
  }

  private final void error(String msg, Throwable cause)
  {
    // The two-argument form shuts down, so the SVM is killed after the error is reported.
    error(msg, cause, true);
  }

  /**
   * Appends the message and cause to the error tab, selects that tab, and shows a modal error
   * dialog. If shutdown is true, it then calls doKillSvm; a failure there is only printed, so the
   * original error remains the one shown.
   */
  private final void error(String msg, Throwable cause, boolean shutdown)
  {
    errPane.append(msg + '\n');

    if (cause != null)
    {
      errPane.append(cause);
    }

    tabs.selectPane(errPane);
    BDialog.error(this, BDialog.TITLE_ERROR, msg, cause);

    if (shutdown)
    {
      try
      {
        doKillSvm();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////

  class RunSvm extends Command
  {
    public CommandArtifact doInvoke()
      throws Exception
    {
      // Startup, the wait for the process and provisioning all happen on the SvmRunner thread, so
      // doInvoke returns at once with no artifact.
      SvmRunner sr = new SvmRunner(getOwner());
      sr.start();
      return null;
    }

    RunSvm(BWidget owner)
    {
      super(owner, lex, "devicesim.runSvm");
    }
  }

  class KillSvm extends Command
  {
    public CommandArtifact doInvoke()
      throws Exception
    {
      // The returned KillArtifact carries whether the simulator reported a successful kill.
      return doKillSvm();
    }

    KillSvm(BWidget owner)
    {
      super(owner, lex, "devicesim.killSvm");
    }
  }

  class StopSvm extends Command
  {
    public CommandArtifact doInvoke()
      throws Exception
    {
      return doStopSvm();
    }

    StopSvm(BWidget owner)
    {
      super(owner, lex, "devicesim.stopSvm");
    }
  }

  /**
   * Asks for a save location first. Cancelling returns null and leaves the SVM running. Otherwise
   * the chosen ord becomes the simulator's app file before stopSvm is called on soxPort.
   */
  public CommandArtifact doStopSvm()
    throws Exception
  {

    BFileChooser fc = BFileChooser.makeSave(this);
    // The save dialog opens at the currently stored app file.
    fc.setCurrentDirectory(BOrd.make(devicesim.getAppFile().toString()));
    fc.setTitle(lex.getText("devicesim.save.title"));
    BOrd filename = fc.show();

    if (filename != null)
    {
      devicesim.setAppFile(filename);

      // soxPort is the port read from the app's service/sox component by validatePut, or 1876 if
      // no app has been read yet.
      devicesim.stopSvm(BInteger.make(soxPort));

      outPane.stopUpdates();
      outPane.append("\n\n" + lex.getText("devicesim.appStopped") + '\n');
      outPane.append("=====================================\n\n");
      outPane.append("\n\nApp file saved to " + devicesim.getAppFile() + '\n');

      enableButtons();
    }

    return null;
  }

  /**
   * Kills the SVM on soxPort unconditionally, ends output streaming, and recomputes the button
   * states.
   */
  public CommandArtifact doKillSvm()
    throws Exception
  {
    BBoolean killedOk = devicesim.killSvm(BInteger.make(soxPort));

    outPane.stopUpdates();
    outPane.append("\n\n" + lex.getText("devicesim.appKilled") + '\n');
    outPane.append("=====================================\n\n");
    enableButtons();

    // svmAlreadyRunning reads killOk from this artifact to choose between the success message and
    // the warning.
    return new KillArtifact(killedOk.getBoolean());

  }

  /**
   * Runs on the SvmRunner thread after the SVM process exists. It opens a platform session,
   * validates the app, verifies and commits kits, runs the build and transfer tasks in order, and
   * then restarts the SVM. Each early return closes the session first.
   */
  public void provisionApp()
    throws Exception
  {
    outPane.append(lex.getText("devicesim.provisioning") + '\n');

    PlatformSession session = new BSoxClientPlatform().openPlatformSession(new BUsernameAndPassword("admin", ""));
    // Registering this view as a log sends messages from the provisioning context and its tasks to
    // the provisioning tab.
    provCx = new ProvCx(session, getCurrentContext());
    provCx.addLog(this);

    BOrd appOrd = (BOrd)appChooser.saveValue(getCurrentContext());
    BIFile appFile = (BIFile)appOrd.get(BFileSystem.INSTANCE);

    log("Provisioning Simulator SVM with app " + appFile.getFilePath());

    // validate the put before we go firing off files to the platform!
    try
    {
      // validatePut needs provCx to be set, because it uses provCx to resolve missing kit
      // manifests before decoding again.
      validatePut(appFile);
    }
    catch (CannotValidateException e)
    {
      // The two-argument error shuts down, so an app that cannot be validated also kills the
      // freshly started SVM.
      error(MessageFormat.format(lex.getText("devicesim.err.validApp"), e.toString()), e);
      session.close();
      return;
    }

    // Verify kits and versions ---
    KitManagerModel mgr = new ProvKitManagerModel(app, provCx);
    mgr.load();
    ManagerVerifier.VerifyItem[] items = mgr.verify();
    // Runs at most five rounds. Each round logs every failure with its available versions and pins
    // the version that the app's schema names. The loop stops early once verify returns no items.
    // commit runs whether or not failures remain.
    for (int i = 0; i < 5; i++)
    {
      for (int j = 0; j < items.length; j++)
      {
        log("Verify failure [" + j + "]:" + items[j].kit + " : " + items[j].msg + "\nAvailable versions:");
        KitVersion[] kitVers = mgr.getAvailableVersions(items[j].kit);
        for(int k = 0; k < kitVers.length; k++) log("  " + kitVers[k]);
        Kit desiredKit = app.schema.kit(items[j].kit);
        Version desiredVersion = desiredKit.manifest.version;
        log("Selected app requires kit " + desiredKit + "\n with version " + desiredVersion);
        mgr.setDesiredVersion(items[j].kit, desiredVersion);
      }
      log("\nRetrying verification...");
      items = mgr.verify();
      if (items.length == 0) break;
    }
    // The committed kit summaries feed getTasks for building the scode, building the app and
    // transferring files.
    kits = mgr.commit();
    for (int i = 0; i < kits.length; i++)
    {
      log("kits[" + i + "]:" + kits[i].toString());
    }
    // End kits verify ---

    ProvTask[] ptasks = getTasks();

    // Tasks run in array order. The first one that throws is reported with shutdown, which kills
    // the SVM, and the remaining tasks are skipped.
    for (int i = 0; i < ptasks.length; i++)
    {
      ProvTask task = ptasks[i];
      try
      {
        task.execute(provCx);
      }
      catch (Exception e)
      {
        error(lex.getText("devicesim.err.couldNotProv"), e);
        session.close();
        return;
      }
    }

    log("Restarting SVM...");
    // The restart goes through the provisioning session after every task has succeeded; the
    // session is closed afterwards.
    provCx.session().restart();
    session.close();
    log("DONE!!\n");
    tabs.selectPane(provPane);
  }

  /**
   *  Validate the File we got from the appchooser:
   *  it must be an app file that decodes, and its
   *  Sox port is read into soxPort.
  */
  private final void validatePut(BIFile file)
    throws CannotValidateException
  {
    // Both decode paths also replace this.app and soxPort as side effects.
    FilePath path = file.getFilePath();

    if (file.isDirectory())
    {
      String msg = lexProv.getText("put.cve.notapp", new Object[] {path});
      throw new CannotValidateException(msg);
    }

    try
    {
      // If a kit manifest is missing, provCx resolves the listed parts and the file is decoded
      // once more. A second failure falls through to the outer catch.
      try
      {
        this.app = decodeFile(file);
        OfflineComponent sox = app.lookup("service/sox");
        soxPort = sox.getInt("port");
      }
      catch (Schema.MissingKitManifestException kme)
      {
        provCx.resolveMissingManifests(kme.parts);
        app = decodeFile(file);
        OfflineComponent sox = app.lookup("service/sox");
        soxPort = sox.getInt("port");
      }
    }
    catch (Exception e)
    {
      // A null exception message becomes an empty string so that the lexicon pattern always
      // receives two arguments.
      String errMsg = e.getMessage();

      if (errMsg == null)
      {
        errMsg = "";
      }

      String msg = lexProv.getText("put.cve.failedDecode", new Object[] {path, errMsg});

      throw new CannotValidateException(msg, e);
    }
  }

  /**
   * Only the extension "sax" selects the XML decoder; every other extension is read as binary, and
   * that stream is closed in the finally block. The method also sets platSvcType as a side effect.
   */
  private final OfflineApp decodeFile(BIFile file)
    throws Exception
  {
    OfflineApp offApp = null;

    if ("sax".equals(file.getExtension()))
    {
      // .sax (xml file extension)
      XParser parser = XParser.make(file.getFileName(), file.getInputStream());
      XElem xapp = parser.parse();

      offApp = OfflineApp.decodeAppXml(xapp);
    }
    else
    {
      // we have to assume .sab (binary file extension)
      InputStream in = file.getInputStream();

      try
      {
        offApp = OfflineApp.decodeAppBinary(in);
      }
      finally
      {
        in.close();
      }
    }

    // find the platform service type in the app's component tree
    sedona.Type platSvcType = offApp.schema.kit("sys").type("PlatformService");

    // platSvcType ends up null when no component in the app is of the PlatformService type;
    // findSimPlatforms then accepts every platform.
    this.platSvcType = getPlatformServiceType(platSvcType, offApp);

    return offApp;
  }

  /**
   * Searches depth-first in pre-order. A component is tested before its children, and the first
   * match in that order is returned, so a platform service near the top wins over deeper ones.
   * Returns null when nothing matches.
   */
  private final sedona.Type getPlatformServiceType(sedona.Type st, OfflineComponent comp)
  {
    OfflineComponent[] kids = comp.children();

    for (int i = 0; i < kids.length; i++)
    {
      OfflineComponent osvc = kids[i];

      if (osvc.type.is(st))
      {
        return osvc.type;
      }

      sedona.Type svc = getPlatformServiceType(st, osvc);

      if (svc != null)
      {
        return svc;
      }
    }

    return null;
  }

  /**
   * The list is cleared first, so repeated runs do not pile up tasks from earlier runs.
   */
  private final ProvTask[] getTasks()
  {
    tasks.clear();

    // A single TransferFiles instance is registered with the committed kits and handed to both
    // build tasks. It is then added last, so it runs after both builds.
    TransferFiles xfer = new TransferFiles();
    xfer.registerManifests(kits);
    tasks.add(new BuildScode(kits, xfer));             // 1. build .scode file from the kits
    tasks.add(new BuildApp(app, kits, xfer));          // 2. build the app
    tasks.add(xfer);                                   // 3. transfer files

    // The cast works because tasks was created as an Array of ProvTask in init, so trim yields a
    // ProvTask array.
    return (ProvTask[])tasks.trim();
  }

  /**
   * With a valid app and a known simulator, Run is enabled only when no process exists, and Kill
   * and Stop only when one does. If devicesim is null, the current states stay unchanged.
   */
  private final void enableButtons()
  {
    if (validApp)
    {
      if (devicesim != null)
      {
        Process pVm = devicesim.getProcess();

        this.runSvm.setEnabled(pVm == null);
        this.killSvm.setEnabled(pVm != null);
        this.stopSvm.setEnabled(pVm != null);
      }
    }
    else
    {
      disableButtons();
    }
  }

  private final void disableButtons()
  {
    this.runSvm.setEnabled(false);
    this.killSvm.setEnabled(false);
    this.stopSvm.setEnabled(false);
  }

  /**
   * Every directory whose name ends in "sim" offers its direct children as candidate platforms. A
   * candidate is skipped if platSvcType is set and its manifest does not list that kit. It is
   * added only when its .par/svm folder holds app.sab, kits.scode and at least one .exe file.
   */
  private final void findSimPlatforms(File sedonaHome, BList lb)
    throws Exception
  {
    // Recurse through the directories looking for "sim" platform folders.
    // A platform is added if its manifest lists the app's platform service kit
    // (when known) and its .par/svm folder holds app.sab, kits.scode and an .exe.
    File[] children = sedonaHome.listFiles();

    for (int i = 0; i < children.length; i++)
    {
      File currentChild = children[i];

      if (currentChild.isDirectory())
      {
        if (currentChild.getName().endsWith("sim"))
        {
          File[] simPlats = currentChild.listFiles();

          for (int j = 0; j < simPlats.length; j++)
          {
            File currentSimPlat = simPlats[j];
            boolean match = false;

            if (this.platSvcType != null)
            {
              File pMan = new File(currentSimPlat, ".par/platformManifest.xml");

              // Without a platform manifest a candidate cannot be checked against the app's kit,
              // so it is skipped.
              if (!pMan.exists())
              {
                continue;
              }

              PlatformManifest manifest = PlatformManifest.decodeXml(XParser.make(pMan).parse());
              Depend nativeKits[] = manifest.nativeKits;

              for (int k = 0; k < nativeKits.length; k++)
              {
                // Only kit names are compared, not versions, so any version of the platform
                // service kit counts as a match.
                if (nativeKits[k].name().equals(platSvcType.kit.name))
                {
                  match = true;
                }
              }
            }
            else
            {
              match = true;
            }

            if (match)
            {
              File svmBits = new File(currentSimPlat, ".par/svm");

              if (svmBits.exists())
              {
                boolean containsSab = false;
                boolean containsScd = false;
                boolean containsExe = false;
                // contains checks exact file names, while the loop below accepts any name ending
                // in .exe.
                Array svmDir = new Array(svmBits.list());
                Iterator it = svmDir.iterator();

                containsSab = svmDir.contains("app.sab");
                containsScd = svmDir.contains("kits.scode");

                while (it.hasNext())
                {
                  String svmFile = (String)it.next();

                  if (svmFile.endsWith(".exe"))
                  {
                    containsExe = true;
                  }
                }
                if (containsSab &&
                    containsScd &&
                    containsExe)
                {
                  addPlatform(currentSimPlat, lb);
                }
              }
            }
          }
        }

        // Recursion continues into every subdirectory, including the sim folders themselves, so
        // sim folders nested at any depth are found.
        findSimPlatforms(currentChild, lb);
      }
    }
  }

  /**
   * Builds a display name and a slash-separated path for one platform and adds them to the list.
   */
  private final void addPlatform(File platDir, BList lb)
  {
    String platName = platDir.getPath();

    // Worked example: with Env.home C:\sedona and platDir C:\sedona\platforms\db\x\win32sim\p1,
    // these steps give \platforms\db\x\win32sim\p1, then -platforms-db-x-win32sim-p1, then
    // x-win32sim-p1.
    platName = TextUtil.replace(platName, Env.home.getPath(), "");
    platName = TextUtil.replace(platName, "\\", "-");
    platName = TextUtil.replace(platName, "-platforms-db-", "");

    String svmOrd = platDir.getPath();

    // Continuing the example, the path becomes C:/sedona/platforms/db/x/win32sim/p1, and Plat then
    // builds an ord that ends in /.par/svm.
    svmOrd = TextUtil.replace(svmOrd, "\\", "/");
    log("Adding simulator platform " + platName + "\n -> " + svmOrd);
    lb.addItem(new Plat(platName, svmOrd));
  }

  public BIcon getIcon()
  {
    return myIcon;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  public static final Type TYPE;
  /**
   * Static, so one simulator component is shared by every instance of this view; doLoadValue sets
   * it.
   */
  static BDeviceSimulator devicesim;
  /**
   * Holds the SVM process's standard output, which SvmRunner streams into outPane.
   */
  static InputStream is;
  static InputStream es;
  static Lexicon lex;
  static Lexicon lexProv;
  static final BIcon myIcon;

  static final BImage provIcon = BImage.make("module://icons/x16/gears.png");
  static final BImage errIcon = BImage.make("module://icons/x16/diagnostics.png");
  static final BImage svmOutIcon = BImage.make("module://icons/x16/processor.png");

  /**
   * Static output widgets are shared by every instance of the view; prime places bOutPane into the
   * layout.
   */
  static BSvmOutputPane outPane = new BSvmOutputPane();
  static BBorderPane bOutPane =
    new BBorderPane(outPane, new BLabel(svmOutIcon, "SVM Output", Theme.widget().getBoldText()), BBorder.make(5, 6, BBrush.makeSolid(BColor.blue)));
  /**
   * Milliseconds; with 250 ms polls, SvmRunner checks for the process roughly 40 times before
   * giving up.
   */
  private static final long MAX_WAIT_TIME = 10000;
  /**
   * Plat joins these two constants around a platform directory path to form the ord of its svm
   * folder.
   */
  private static final String ORD_LOCAL_FILE = "local:|file:/";
  private static final String PAR_SVM = "/.par/svm";
  /**
   * Read from the lexicon once; used when a device id or platform name is missing.
   */
  private static final String UNKNOWN;

  /**
   * Overwritten with the app's service/sox port by each successful validatePut.
   */
  int soxPort;
  BGridPane files;
  BFileOrdFE appChooser;
  BListDropDown parChooser;
  BEdgePane main;
  BNullWidget nullWidget;
  BTabbedPane tabs;
  BTextOutputPane provPane;
  BWidget provTab;
  BTextOutputPane errPane;
  BWidget errTab;
  BGridPane buttons;
  Command runSvm;
  Command killSvm;
  Command stopSvm;
  /**
   * Gates the buttons. Set only by a platform scan that finds at least one match; cleared by any
   * validation or scan failure.
   */
  boolean validApp;
  ProvCx provCx;
  OfflineApp app;
  /**
   * Null means the app has no platform service, so the platform scan applies no kit filter.
   */
  sedona.Type platSvcType;
  /**
   * Set by commit in provisionApp and consumed by getTasks.
   */
  KitDb.KitSummary[] kits;
  Array tasks;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  static
  {
    // Resolves the type, the lexicons, the icon and the UNKNOWN text once, when the class loads.
    TYPE = Sys.loadType(BDeviceSimulatorView.class);
    lex = Lexicon.make("sedonanet");
    lexProv = Lexicon.make("sedonaProvisioning");
    myIcon = BIcon.make(BIcon.std("sedona.png"), BIcon.std("virtualMachine.png"));
    UNKNOWN = lex.getText("unknown");
  }

  private final void init()
  {
    // Default Sox port, used until an app file has been read.
    this.soxPort = 1876;
    this.appChooser = new BFileOrdFE();
    this.parChooser = new BListDropDown();
    this.nullWidget = new BNullWidget();
    this.validApp = false;
    // The element class makes trim in getTasks return a ProvTask array.
    this.tasks = new Array(ProvTask.class);
  }

  /**
   * init must run first, because initFiles adds the choosers that init creates. The link to
   * validateApp is made last, after every widget it touches exists.
   */
  public BDeviceSimulatorView()
  {
    init();

    this.main = new BEdgePane();
    BLabel title = new BLabel("Device Simulator", Theme.widget().getLargeBoldFont());
    BBorderPane mainHeader = new BBorderPane(main, title);

    mainHeader.setBorder(BBorder.groove);

    // set our main content
    initFiles();
    // The chooser grid sits at the top; the split pane with the buttons and the tabs goes at the
    // bottom.
    main.setTop(new BBorderPane(files, BInsets.make(15)));

    // now initialize the buttons and the provisioning/error tabs
    initButtons();
    initTabs();
    BSplitPane buttonPane = new BSplitPane();
    buttonPane.setOrientation(BOrientation.horizontal);
    buttonPane.setDividerPosition(20);
    buttonPane.setMoveableDivider(false);
    buttonPane.setWidget1(buttons);
    buttonPane.setWidget2(tabs);

    BConstrainedPane cp = new BConstrainedPane(buttonPane);
    cp.setMinHeight(40);

    main.setBottom(new BBorderPane(cp, BInsets.make(10)));

    // use the SVM output editor as the transfer widget
    setTransferWidget(outPane.getEditor());
    setContent(mainHeader);
    // From now on, every text edit of the app path runs validation and a platform rescan.
    linkTo(appChooser, BFileOrdFE.textModified, validateApp);
  }

  ////////////////////////////////////////////////////////////////
// Inner Classes
////////////////////////////////////////////////////////////////

  static class Plat
  {
    public String name;
    public BOrd path;

    public String toString()
    {
      return name;
    }

    /**
     * The ord is built as ORD_LOCAL_FILE + path + PAR_SVM. doLoadValue compares it with the
     * simulator's stored platform archive using equals, and toString supplies the name shown in
     * the dropdown.
     */
    Plat(String name, String path)
    {
      this.name = name;
      this.path = BOrd.make(ORD_LOCAL_FILE + path + PAR_SVM);
    }
  }

  class KillArtifact implements CommandArtifact
  {
    /**
     * Read by svmAlreadyRunning to decide which message to show.
     */
    boolean killOk;

    /**
     * The artifact only carries the kill result; undo and redo both throw.
     */
    public void undo() throws Exception
    {
      throw new java.lang.UnsupportedOperationException();
    }

    public void redo() throws Exception
    {
      throw new java.lang.UnsupportedOperationException();
    }

    public KillArtifact(boolean killOk)
    {
      this.killOk = killOk;
    }
  }

  class SvmRunner extends Thread
  {
    /**
     * Used as the parent of the dialogs that svmAlreadyRunning opens.
     */
    BWidget owner;

    public void run()
    {
      // The platform is read before anything else; a null selection fails on plat.path below and
      // is reported through the general catch.
      Plat plat = (Plat)parChooser.getSelectedItem();

      try
      {
          // Disable the commands while this run is in progress.
        BDeviceSimulatorView.this.disableButtons();

        // clear the panes for "this-run"
        BDeviceSimulatorView.this.outPane.clear();
        BDeviceSimulatorView.this.errPane.clear();
        BDeviceSimulatorView.this.provPane.clear();
        tabs.selectPane(BDeviceSimulatorView.this.provPane);

        // The platform archive and the app file are stored on the simulator before validation, so
        // they stay set even if validation fails.
        devicesim.setPlatformArchive(plat.path);

        BOrd appOrd = (BOrd)BDeviceSimulatorView.this.appChooser.saveValue(getCurrentContext());
        BIFile appFile = (BIFile)appOrd.get(BFileSystem.INSTANCE);

        devicesim.setAppFile(appOrd);

        // validate the put before we go firing off files to the platform!
        try
        {
          BDeviceSimulatorView.this.validatePut(appFile);
          BDeviceSimulatorView.this.log("Checking for existing SVM on Sox port " +  soxPort + "...");
          // A non-null result means an SVM already answers on this port. Its id is shown to the
          // user and the run stops without starting a new process.
          BString svmRes = devicesim.checkForSvm(BInteger.make(soxPort));

          if (svmRes != null)
          {
            svmAlreadyRunning(svmRes.getString(), plat.name);
            return;
          }
        }
        catch (CannotValidateException e)
        {
          // The shutdown flag is false, so an invalid app stops the run without killing anything.
          error(lex.getText("devicesim.err.validApp", new Object[] {e.toString()}), e, false);
          return;
        }

        log("Bootstrapping SVM with fallback app...");
        // After runSvm, the process is polled every 250 ms. If none appears within MAX_WAIT_TIME,
        // the failure is reported with shutdown and the run ends.
        devicesim.runSvm();
        long startTime = System.currentTimeMillis();

        Process svm = devicesim.getProcess();

        // This could happen really quick or something could squirl at startup
        // with lag we could perceive as death.  Give it up to 10 secs.
        while (svm == null)
        {
          if (System.currentTimeMillis() - startTime > BDeviceSimulatorView.MAX_WAIT_TIME)
          {
            error(lex.getText("devicesim.err.startFailed"), null);
            return;
          }

          try
          {
            // An interrupt is ignored; the loop continues until a process appears or the timeout
            // expires.
            Thread.sleep(250);
          }
          catch (InterruptedException e)
          {
          }

          svm = devicesim.getProcess();
        }

        is = svm.getInputStream();
        // Output streaming must start before provisioning so the SVM's responses to provisioning
        // show up in the output pane.
        outPane.loadStream(is);
        outPane.append(lex.getText("devicesim.appRunning") + '\n');
        outPane.append("=====================================\n\n");

        log("Provisioning SVM with app " + app + "...");
        BDeviceSimulatorView.this.provisionApp();
      }
      catch (ActionInvokeException aie)
      {
        // Any ActionInvokeException that reaches this point is treated as an SVM already running,
        // with an unknown device id.
        svmAlreadyRunning(BDeviceSimulatorView.UNKNOWN, plat.name);
      }
      catch (Exception e)
      {
        // Other failures are reported with shutdown, so the SVM is killed.
        error(MessageFormat.format(lex.getText("devicesim.err.general"), e.toString()), e);
      }
      finally
      {
        // This also runs after the early returns above, so the buttons always end in the state
        // that validApp and the process dictate.
        BDeviceSimulatorView.this.enableButtons();
      }
    }

    /**
     * Reports the conflict on the error tab and asks whether to stop the existing SVM. Yes calls
     * doKillSvm and shows a success or a warning based on killOk; No leaves everything as it is.
     */
    private final void svmAlreadyRunning(String deviceId, String platName)
    {
      // Only this first line goes to the error pane; the device details and the question appear in
      // the dialog alone.
      String errMsg = lex.getText("devicesim.err.alreadyRunning") + '\n';
      errPane.append(errMsg);

      if (deviceId == null)
      {
        deviceId = BDeviceSimulatorView.UNKNOWN;
      }

      if (platName == null)
      {
        platName = BDeviceSimulatorView.UNKNOWN;
      }

      errMsg += lex.getText("devicesim.platId", new Object[] {deviceId, platName});
      errMsg += '\n' + lex.getText("devicesim.confirmStop");

      tabs.selectPane(errPane);

      // The dialog is modal, so the runner thread waits here for the user's answer before the
      // finally block re-enables the buttons.
      if (BDialog.open(owner, BDialog.TITLE_WARNING, errMsg, BDialog.YES_NO, BDialog.QUESTION_ICON) == BDialog.YES)
      {
        try
        {
          Object retObj = BDeviceSimulatorView.this.doKillSvm();

          if (((KillArtifact)retObj).killOk)
          {
            BDialog.message(owner, lex.getText("devicesim.appKilled.rerun"));
          }
          else
          {
            BDialog.warning(owner, BDialog.TITLE_WARNING, lex.getText("devicesim.appKilled.failed"));
          }
        }
        catch (Exception e)
        {
          BDialog.error(owner, BDialog.TITLE_ERROR, lex.getText("devicesim.err.cannotStop"), e);
        }
      }
    }

    /**
     * The owner is the view that created the RunSvm command, passed in through getOwner.
     */
    SvmRunner(BWidget owner)
    {
      this.owner = owner;
    }
  }

}
