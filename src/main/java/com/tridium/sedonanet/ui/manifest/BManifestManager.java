/*
 * Builds a two-pane workbench view for copying manifests between manifest databases. Loaded with a
 * BManifestManagerTool, it shows the local database on the left and the web database on the right;
 * otherwise it casts the value to BSedonaBaseNetwork, puts that station's database on the right,
 * and chooses the left database from the static lastWasLocal flag. In that case a picker menu can
 * swap the left database. Each pane's browser selection enables the arrow command that copies
 * toward the other pane. Copying asks for confirmation, then runs a CopyWorker under a progress
 * dialog and refreshes the shell.
 */
package com.tridium.sedonanet.ui.manifest;

import com.tridium.sedonanet.driver.BSedonaBaseNetwork;
import com.tridium.ui.theme.Theme;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BProgressDialog;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.ReflectCommand;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.util.BTitlePane;
import javax.baja.workbench.view.BWbComponentView;

public class BManifestManager
  extends BWbComponentView
{

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BManifestManager.class);

////////////////////////////////////////////////////////////////
// View
////////////////////////////////////////////////////////////////

  protected void doLoadValue(BObject val, Context cx)
    throws Exception
  {
    // Determine right pane
    BWidget right = null;
    Db rightDb;
    Db leftDb;
    // In the tool case right stays null, so no picker is placed beside the left title.
    if (val instanceof BManifestManagerTool)
    {
      rightDb = webDb   = new Db.WebDb();
      leftDb  = localDb = new Db.LocalDb();
    }
    else
    {
      rightDb = stationDb = new Db.StationDb(((BSedonaBaseNetwork)val));
      // The flag is static, so the last database picked is reused by every later load of this
      // view. Each load also creates fresh Db instances, replacing any cached ones in the fields.
      leftDb = lastWasLocal ? (Db)(localDb = new Db.LocalDb()) : (Db)(webDb = new Db.WebDb());
      right = makePicker();
    }

    // make commands
    a2bCommand = new ReflectCommand(this, "", arrowRightIcon, "copyA2B");
    b2aCommand = new ReflectCommand(this, "", arrowLeftIcon, "copyB2A");
    // The commands start disabled; only a pane's selection listener turns them on.
    a2bCommand.setEnabled(false);
    b2aCommand.setEnabled(false);

    // make panes
    leftPane  = makePane(leftDb,  rightDb, a2bCommand, right,          lastWasLocal);
    rightPane = makePane(rightDb, leftDb,  b2aCommand, null,           false);

    // center => copy left,right
    BGridPane center = new BGridPane();
    center.setColumnCount(1);
    center.add(null, new BButton(a2bCommand, false, true));
    center.add(null, new BButton(b2aCommand, false, true));

    // right => center + right pane
    BEdgePane rightSide = new BEdgePane();
    rightSide.setLeft(new BBorderPane(center, 4, 4, 4, 4));
    rightSide.setCenter(rightPane.pane);

    // view => left pane + center + right
    BSplitPane view = new BSplitPane();
    view.setWidget1(leftPane.pane);
    view.setWidget2(rightSide);
    view.setMoveableDivider(false);
    view.setDividerPosition(45);
    view.setDividerWidth(0);

    setContent(view);
  }


  /**
   * Stacks a title, showing the database name and icon with an optional widget at its right, above
   * a browser of d that treats the other database as its target. The listener enables copyFrom
   * only when something is selected and the target accepts writes. For example, with the web
   * database on the left and the station on the right, selecting in the station pane leaves the
   * left-arrow command disabled, because WebDb is read-only.
   */
  Pane makePane(final Db d, final Db other, final Command copyFrom, BWidget titleRight, boolean showPicker)
  {
    final BTitlePane title = new BTitlePane(d.name, new BNullWidget());
    final BLabel titleLabel = titleLabel(title);
    titleLabel.setImage(d.icon);

    BWidget titleTop = title;
    if (titleRight != null)
    {
      BEdgePane e = new BEdgePane();
      e.setCenter(title);
      e.setRight(titleRight);
      titleTop = e;
    }

    final BManifestBrowser browser = new BManifestBrowser(d, other, showPicker);
    browser.selectionListener = new BManifestBrowser.SelectionListener()
    {
      public final void selectionChanged()
      {
        // Reads browser.other on each change, so the pick commands can retarget the browser by
        // reassigning that field.
        boolean enabled = browser.getSelectionCount() > 0 && !browser.other.isReadonly();
        copyFrom.setEnabled(enabled);
      }
    };

    BEdgePane e = new BEdgePane();
    e.setTop(titleTop);
    e.setCenter(browser);


    Pane pane = new Pane();
    pane.db = d;
    pane.browser = browser;
    pane.pane  = e;
    pane.title = titleLabel;
    return pane;
  }

////////////////////////////////////////////////////////////////
// Pane
////////////////////////////////////////////////////////////////

  static class Pane
  {
    Db db;
    BManifestBrowser browser;
    BLabel title;
    BWidget pane;

    /**
     * Updates only this pane. Callers must also repoint the opposite browser's other field and
     * rerun its listener.
     */
    void changeDb(Db d)
    {
      this.db = d;
      title.setText(d.name);
      title.setImage(d.icon);
      browser.changeDb(d);
    }
  }

  /**
   * If the reflective read fails, a detached BLabel is returned, so later setText and setImage
   * calls still work but show nothing in the title.
   */
  static BLabel titleLabel(BTitlePane p)
  {
    try
    {
      // BTitlePane keeps its label in a private field, so read it reflectively
      Field f = p.getClass().getDeclaredField("label");
      f.setAccessible(true);
      return (BLabel)f.get(p);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return new BLabel();
    }
  }

////////////////////////////////////////////////////////////////
// Picker
////////////////////////////////////////////////////////////////

  BWidget makePicker()
  {
    // The menu is rebuilt each time it opens. Both commands act on this view's leftPane and
    // rightPane, which doLoadValue must have set.
    BButton p = new BButton("");
    p.setMenuController(new BAbstractButton.MenuController()
    {
      public final boolean isMenuDistinct() { return false; }
      public final BMenu getMenu(BAbstractButton b)
      {
        BMenu menu = new BMenu();
        menu.add(null, new PickLocalDatabase(BManifestManager.this));
        menu.add(null, new PickWebDatabase(BManifestManager.this));
        return menu;
      }
    });

    BToolBar t = new BToolBar();
    t.add(null, p);
    return t;
  }

  /**
   * Lazily creates the local database, shows it in the left pane, and makes it the right browser's
   * copy target. Rerunning the right listener recomputes b2aCommand: switching from the read-only
   * web database to the local one enables it if the right pane has a selection.
   */
  class PickLocalDatabase extends Command
  {
    PickLocalDatabase(BWidget e) { super(e, "Local Database"); this.icon = Db.localIcon; }
    public CommandArtifact doInvoke()
      throws Exception
    {
      if (localDb == null) localDb = new Db.LocalDb();
      leftPane.changeDb(localDb);
      rightPane.browser.other = localDb;
      rightPane.browser.selectionListener.selectionChanged();
      lastWasLocal = true;
      return null;
    }
  }

  /**
   * The mirror of PickLocalDatabase. Selecting the web database disables b2aCommand, because WebDb
   * reports read-only.
   */
  class PickWebDatabase extends Command
  {
    PickWebDatabase(BWidget e) { super(e, "Web Database"); this.icon = Db.webIcon; }
    public CommandArtifact doInvoke()
      throws Exception
    {
      if (webDb == null) webDb = new Db.WebDb();
      leftPane.changeDb(webDb);
      rightPane.browser.other = webDb;
      rightPane.browser.selectionListener.selectionChanged();
      lastWasLocal = false;
      return null;
    }
  }

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  public void copyA2B() { copy(leftPane.browser, rightPane.browser); }
  public void copyB2A() { copy(rightPane.browser, leftPane.browser); }

  private final void copy(BManifestBrowser from, BManifestBrowser to)
  {
    ///////////////////////
    // Determine to copy //
    ///////////////////////

    Db.Manifest[] toCopy = from.getSelection();
    // An empty selection returns without opening any dialog.
    if (toCopy.length == 0) return;

    ArrayList list = new ArrayList();
    BList w = new BList();
    for (int i=0; i<toCopy.length; ++i)
    {
      ToCopy tc = new ToCopy();
      tc.m = toCopy[i];
      // The overwrite mark only changes the list label. The target already holds a manifest with
      // the same kit name and checksum, and it is copied again anyway.
      if (to.db.contains(tc.m)) tc.overwrite = true;
      list.add(tc);
      w.addItem(tc);
    }

    BEdgePane root = new BEdgePane();
    root.setTop(new BLabel("Copy these manifests?"));
    BConstrainedPane bc = new BConstrainedPane(w);
    bc.setMinSize(250, 100);
    bc.setMaxSize(250, 300);
    root.setCenter(new BBorderPane(bc));
    // Cancel or closing the dialog leaves both databases untouched.
    if (BDialog.open(this, "Copy Manifests", root, BDialog.OK_CANCEL) != BDialog.OK) return;

    CopyWorker worker = new CopyWorker(from.db, to.db, toCopy);
    BProgressDialog.open(this, "Copy Manifests", worker, clockIcon);
    // Runs after the progress dialog call returns, so the panes are refreshed whether or not the
    // worker finished.
    getWbShell().getRefreshCommand().invoke();
  }

  static class ToCopy
  {
    Db.Manifest m;
    boolean overwrite;
    /**
     * Label is the manifest's kit-name-dash-hex-checksum text, followed by " (Overwrite)" when the
     * target already has it.
     */
    public String toString() { return m + (overwrite ? " (Overwrite)" : ""); }
  }

  static class CopyWorker extends BProgressDialog.Worker
  {
    CopyWorker(Db from, Db to, Db.Manifest[] toCopy)
    {
      this.from  = from;
      this.to = to;
      this.manifests = toCopy;
    }

    /**
     * Copies one manifest at a time by reading its XML from the source and writing it to the
     * target. Progress is reported before each copy: with 4 manifests it reads 0, 25, 50, then 75.
     * Cancellation is checked only between manifests, so the current one completes. An exception
     * from read or write ends the loop, and the remaining manifests are not copied.
     */
    public void doRun()
      throws Exception
    {
      int len = manifests.length;
      for (int i=0; i<len; ++i)
      {
        if (cancelled) return;

        Db.Manifest m = manifests[i];
        updateProgress((int)((100.0 * i) / len), "Copying \"" + m + "\"...");

        String xml = from.read(m);
        to.write(m, xml);
      }
    }

    public void doCancel()
    {
      cancelled = true;
    }

    Db from;
    Db to;
    Db.Manifest[] manifests;
    /**
     * Volatile, so a cancel set by doCancel is seen by the loop in doRun.
     */
    volatile boolean cancelled;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  Pane leftPane;
  Pane rightPane;
    /**
     * Cached by the pick commands so that switching back reuses the same instance and its loaded
     * kits.
     */
    Db localDb;
    Db webDb;
    Db stationDb;
    Command a2bCommand;
    Command b2aCommand;

  /**
   * Static, so it is shared by every instance of the view for as long as the class is loaded.
   */
  static boolean lastWasLocal = true;

////////////////////////////////////////////////////////////////
// Resources
////////////////////////////////////////////////////////////////

  static final BFont bold = Theme.widget().getBoldText();

  static final BImage arrowLeftIcon  = BImage.make("module://icons/x16/arrowLeft.png");
  static final BImage arrowRightIcon = BImage.make("module://icons/x16/arrowRight.png");
  static final BImage clockIcon      = BImage.make("module://icons/x32/clock.png");
  static final BImage pickerIcon     = BImage.make("module://icons/x16/doubleArrowRight.png");

}
