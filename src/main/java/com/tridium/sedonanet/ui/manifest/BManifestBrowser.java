/*
 * Shows a manifest database in two side-by-side lists: kits on the left, filtered by substring,
 * and the manifests of the selected kits on the right, filtered by their string form. Editing
 * either filter or changing the kit selection rebuilds the kit model or the manifest model. A kit
 * rebuild always ends by rebuilding the manifest list. That rebuild clears the manifest selection,
 * which notifies the optional SelectionListener. Popup menus select and deselect entries, generate
 * manifests from the kit files under the kits directory, delete manifests behind a progress
 * dialog, or view one manifest's XML. After generating or deleting, the Db is reloaded and the
 * lists rebuilt.
 */
package com.tridium.sedonanet.ui.manifest;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BFrame;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BProgressDialog;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BTextField;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.ReflectCommand;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListController;
import javax.baja.ui.list.ListModel;
import javax.baja.ui.list.ListSelection;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.TextModel;
import javax.baja.ui.text.parsers.XmlParser;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;

import sedona.Env;
import sedona.KitPart;
import sedona.manifest.KitManifest;
import sedona.manifest.ManifestDb;

public class BManifestBrowser
    extends BSplitPane
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------+*/

//----------------------------------------------------------------
// TYPE
//----------------------------------------------------------------

  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BManifestBrowser.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------+*/

  private static final File dir = new File(Env.home, "manifests");
  
  static final BImage viewIcon = BImage.make("module://icons/x16/magnifyingGlass.png");
  static final BImage syncIcon = BImage.make("module://icons/x16/sync.png");
  
  /**
   * Each entry directly under this directory becomes a kit name in buildAllKits. generateForKit
   * then looks for .kit files inside kitdir/<name>.
   */
  public static final File kitdir = new File(Env.home, "kits");
  public static final Lexicon lex = Lexicon.make("sedonanet");
  
  /**
   * Optional hook, called after every manifest selection change; any exception it throws is
   * printed and not passed on.
   */
  public SelectionListener selectionListener;  
  
  /**
   * db is the database shown and edited. other is only read by Select Missing, which is disabled
   * when other is null.
   */
  Db db;
  Db other;
  BList kitList;
  KitModel kitModel;
  BList manifestList;
  ManifestModel manifestModel;
  BTextField kitFilter;
  BTextField manifestFilter;
  
  /**
   * Stacks the label and a filter row above the list. The filter row has three columns with the
   * text field stretched in the middle. clearAction names a method on this browser that the clear
   * button invokes by reflection, such as "clearKitFilter".
   */
  BWidget makePane(String label, BTextField filter, BList list, String clearAction)
  {
    BImage filterIcon = BImage.make("module://icons/x16/filter.png");
    BImage clearIcon = BImage.make("module://icons/x16/clear.png");

    BToolBar bar = new BToolBar();
    bar.add("c", new ReflectCommand(this, "Clear filter", clearIcon, clearAction));
    BGridPane flow = new BGridPane();
    flow.setColumnCount(3);
    flow.setStretchColumn(1);
    flow.setColumnAlign(BHalign.fill);
    flow.add(null, new BBorderPane(new BLabel(filterIcon), 0, 4, 0, 0));
    flow.add(null, filter);
    flow.add(null, bar);
    
    BEdgePane epane = new BEdgePane();
    epane.setTop(new BLabel(label));
    epane.setBottom(flow);
    
    BEdgePane pane = new BEdgePane();
    pane.setTop(new BBorderPane(epane, 10, 2, 10, 2));
    pane.setCenter(list);
    return pane;
  }
  
  /**
   * Setting the text fires the filter model's textModified hook from the constructor, so the
   * matching list rebuilds.
   */
  public void clearKitFilter() { kitFilter.setText(""); }
  public void clearManifestFilter() { manifestFilter.setText(""); }
  
  public int getSelectionCount() { return manifestList.getSelection().getItemCount(); }
  /**
   * Copies the selected items into a typed array, which works because the manifest list only ever
   * holds Db.Manifest items.
   */
  public Db.Manifest[] getSelection()
  { 
    Object[] sels = manifestList.getSelectedItems();
    Db.Manifest[] ret = new Db.Manifest[sels.length];
    System.arraycopy(sels, 0, ret, 0, ret.length);
    return ret;
  }
  
  /**
   * Passing the same instance does nothing. A new one rebuilds the kit list with its selection
   * cleared, and that cascades to the manifest list.
   */
  public void changeDb(Db db)
  {
    if (this.db == db) return;
    this.db = db;
    kitModel.rebuild();
  }  

  /**
   * Case-sensitive substring test, so an empty filter accepts everything. For example, "net"
   * accepts "sedonanet" but not "SedonaNet".
   */
  static boolean accept(String filter, String str)
  {
    boolean b = false;
    if (str.indexOf(filter) >= 0)
      b = true;
    return b;
  }
  
  public class KitModel extends ListModel
  {
    public int getItemCount() { return filtered.size(); }
    public Object getItem(int index) { return filtered.get(index); }
    
    void rebuild() { rebuild(true); }
    /**
     * Refills filtered with the kits from db.kits() whose names pass the kit filter, in db order,
     * and refreshes the list. It then clears the kit selection only if deselect is true. The
     * manifest model is always rebuilt afterwards, since the selected kits' contents may have
     * changed.
     */
    void rebuild(boolean deselect)
    {
      String f = kitFilter.getText();
      filtered.clear();

      // build filtered list...
      Db.Kit[] kits = db.kits();
      for(int i=0; i<kits.length; ++i)
        if (accept(f, kits[i].name))
          filtered.add(kits[i]);
      updateList();
      
      if (deselect)
        kitList.getSelection().deselectAll();
      manifestModel.rebuild();
    }
 
    ArrayList filtered = new ArrayList();
  }
  
  public class KitController extends ListController
  {
    /**
     * Generate entries appear only for a local db, and Delete only for a writable one; the clicked
     * index is not used.
     */
    protected void popup(BMouseEvent e, int index)
    {
      BMenu menu = new BMenu();
      menu.add(null, new SelectAllCommand(kitList));
      menu.add(null, new DeselectAllCommand(kitList));
      if (db.isLocal())
      {
        menu.add(null, new GenerateFromKitsCommand(kitList));
        menu.add(null, new GenerateAllCommand(kitList));
      }
      if (!db.isReadonly())
      {
        menu.add(null, new BSeparator());
        menu.add(null, new DeleteManifest(kitList));
      }
      menu.open(e);
    }
  }
  
  /**
   * Accepts only names ending in ".kit" inside a directory whose parent is kitdir, that is, one
   * level below it.
   */
  class KitFilter implements FilenameFilter
  {
    public boolean accept(File dir, String name)
    {
      if (!dir.getParentFile().equals(kitdir)) return false;
      if (name.endsWith(".kit")) return true;
        return false;
    }
  }
  
  /**
   * Makes one Db.Kit per entry of kitdir, files and directories alike, named by the entry's name.
   * Every caller first checks that kitdir exists.
   */
  Db.Kit[] buildAllKits()
  {
    File[] files = kitdir.listFiles();
    Db.Kit[] kits = new Db.Kit[files.length];
    for(int i=0; i<files.length; ++i)
    {
      Db.Kit k = new Db.Kit(db, files[i].getName());
      kits[i] = k;
    }
    return kits;
  }
  
  /**
   * Returns false when kitdir/<kit> is not a directory. Otherwise ok stays true only if every .kit
   * file found yields a non-null manifest from ManifestDb.load. A loaded manifest is saved only
   * when its XML file is absent, so existing files are left alone.
   */
  boolean generateForKit(Db.Kit k)
    throws Exception
  {
    boolean ok = true;
    int len = k.name.length();
    File d = new File(kitdir, k.name);
    if (d.exists() && d.isDirectory())
    {
      File[] files = d.listFiles(new KitFilter());
      for(int j=0; j<files.length; ++j)
      {
        String name = files[j].getName();
        // the hex checksum follows the kit name up to the next '-'
        int id = (int)(Long.parseLong(name.substring(len+1, name.indexOf("-", len+2)), 16));
        KitManifest m = ManifestDb.load(new KitPart(k.name,id));
        ok = ok & (m != null);
        if (m != null)
        {
          // Matches the layout <manifests>/<name>/<name>-<checksum>.xml.
          File manf = new File(dir, m.name + File.separator + m.name + '-' + m.checksum + ".xml");
          if (!manf.exists())
            ManifestDb.save(m);
        }
      }
    }
    else
      ok = false;
    return ok;
  }
  
  /**
   * Adds one ok or FAILED line per kit to the report. An exception stops the loop and shows an
   * error, after which the partial report is still shown. The db is then reloaded and the kit list
   * rebuilt with its selection kept.
   */
  private final void generateManifests(Object[] sels, BWidget owner)
  {
    String str = "Manifests generated for kits:";
    try
    {
      for(int i=0; i<sels.length; ++i)
      {
        Db.Kit k = (Db.Kit)sels[i];
        if (generateForKit(k))
          str += '\n' + k.name + " - ok";
        else
          str += '\n' + k.name + " - FAILED";
      }
    }
    catch (Exception e)
    {
      BDialog.error(owner,
        lex.getText("ManifestManager.genFromKits.title"),
        lex.getText("ManifestManager.genFromKits.exception"), e);
    }
    
    BDialog.message(owner, str);
    db.reload();
    kitModel.rebuild(false);
  }
  
  /**
   * Shows the error itself, so callers only need to return when this is true.
   */
  private final boolean noKitDir(BWidget owner)
  {
    if (!kitdir.exists())
    {
      BDialog.error(owner,
        lex.getText("ManifestManager.genFromKits.title"),
        lex.getText("ManifestManager.genFromKits.noKitDir"));
      return true;
    }
    return false;
  }
  
  class GenerateFromKitsCommand
    extends Command
  {
    GenerateFromKitsCommand(BList list)
    {
      super(list, lex, "ManifestManager.genFromKits");
    }
    
    public CommandArtifact doInvoke()
      throws Exception
    {
      // With nothing selected, asks for confirmation and then generates for every kit. Any answer
      // other than YES cancels.
      if (noKitDir(getOwner())) return null;
      Object[] sels = ((BList)getOwner()).getSelectedItems();
      if (sels.length == 0)
      {
        String toAll = lex.getText("ManifestManager.genFromKits.confirm");
        if (BDialog.confirm(getOwner(), toAll) != BDialog.YES) return null;
        sels = buildAllKits();
        
      }
      generateManifests(sels, getOwner());
      return null;
    }
  }
  
  class GenerateAllCommand
    extends Command
  {
    GenerateAllCommand(BList list)
    {
      super(list, lex, "ManifestManager.regenAll");
    }
    
    /**
     * Regenerates for all kits without asking.
     */
    public CommandArtifact doInvoke()
      throws Exception
    {
      if (noKitDir(getOwner())) return null;
      generateManifests(buildAllKits(), getOwner());
      return null;
    }
  }
  
  class SelectMissingCommand extends Command
  {
    SelectMissingCommand(BWidget owner)
    {
      super(owner, "Select Missing");
      this.icon = syncIcon;
      if (other == null) setEnabled(false);
    }
    
    /**
     * Replaces the current selection with every listed manifest that other does not contain. Only
     * the filtered entries shown are checked.
     */
    public CommandArtifact doInvoke()
      throws Exception
    {
      manifestList.getSelection().deselectAll();
      for(int i=0; i<manifestModel.getItemCount(); ++i)
      {
        Db.Manifest m = (Db.Manifest)manifestModel.getItem(i);
        if (!other.contains(m))
          manifestList.getSelection().select(i);
      }
      return null;
    }
  }
  
  public class ManifestModel extends ListModel
  {
    public int getItemCount() { return items.size(); }
    public Object getItem(int index) { return items.get(index); }
    
    /**
     * Concatenates the manifests of each selected kit, in selection order, keeping those whose
     * toString passes the manifest filter. Each rebuild clears the manifest selection, which
     * notifies the listener.
     */
    void rebuild()
    {
      Object[] arr = kitList.getSelectedItems();
      String f = manifestFilter.getText();
      items.clear();
      
      for(int j=0; j<arr.length; ++j)
      {
        Db.Manifest[] ms = ((Db.Kit)arr[j]).manifests;
        for(int i=0; i<ms.length; ++i)
          if (accept(f, ms[i].toString()))
            items.add(ms[i]);
      }
      updateList();
      manifestList.getSelection().deselectAll();
    }
    
    ArrayList items = new ArrayList();
  }
  
  public class ManifestController extends ListController
  {
    protected void popup(BMouseEvent e, int index)
    {
      Db.Manifest m = null;
      if (index >= 0)
        m = (Db.Manifest)manifestList.getItem(index);
      BMenu menu = new BMenu();
      menu.add(null, new SelectMissingCommand(manifestList));
      menu.add(null, new SelectAllCommand(manifestList));
      menu.add(null, new DeselectAllCommand(manifestList));
      if (!db.isReadonly() && m != null)
      {
        menu.add(null, new BSeparator());
        menu.add(null, new DeleteManifest(manifestList));
      }
      menu.add(null, new BSeparator());
      menu.add(null, new ViewXmlCommand(manifestList, m));
      menu.open(e);
    }
  }
  
  /**
   * Each kit selection change refreshes the manifest list.
   */
  public class KitSelection extends ListSelection
  {
    public void updateList()
    {
      super.updateList();
      manifestModel.rebuild();
    }
  }
  
  public class ManifestSelection extends ListSelection
  {
    /**
     * Runs the listener after the base update, so getSelection already sees the new state.
     */
    public void updateList()
    {
      super.updateList();
      if (selectionListener != null)
        try
        { selectionListener.selectionChanged(); } catch (Exception e) { e.printStackTrace(); }
    }
  }
  
  interface SelectionListener
  {
    void selectionChanged();
  }
  
  static class DeselectAllCommand extends Command
  {
    DeselectAllCommand(BList list)
    {
      super(list, UiLexicon.bajaui().module, "commands.deselectAll");
    }
    
    public CommandArtifact doInvoke()
    {
      ((BList)getOwner()).getSelection().deselectAll();
      return null;
    }
  }
  
  static class SelectAllCommand extends Command
  {
    SelectAllCommand(BList list)
    {
      super(list, UiLexicon.bajaui().module, "commands.selectAll");
    }
    
    public CommandArtifact doInvoke()
    {
      ((BList)getOwner()).getSelection().selectAll();
      return null;
    }
  }

  /**
   * Pairs a kit part with its XML path <manifests>/<name>/<key>.xml, where key comes from KitPart.
   */
  static class Info extends KitPart
  {
    Info(String s, int c)
    {
      super(s, c);
      file = new File(dir, s + File.separator + key + ".xml");
    }
    
    Info(KitManifest m)
    {
      this(m.name, m.checksum);
    }
    
    final File file;
  }
  
  class DeleteManifest extends Command
  {
    public DeleteManifest(BList list)
    {
      super(list, UiLexicon.bajaui().module, "commands.delete");
    }
    
    /**
     * From the kit list it deletes every manifest of the selected kits; from the manifest list,
     * only the selected manifests. Afterwards it reloads the db and clears the kit selection only
     * if the kit list was the source.
     */
    public CommandArtifact doInvoke()
    {
      BList list = (BList)getOwner();
      Array arr = new Array(Db.Manifest.class);
      Object[] sels = list.getSelectedItems();
      if (list == kitList)
      {
        // Only an explicit NO aborts; any other result goes ahead.
        if (BDialog.NO == BDialog.confirm(BManifestBrowser.this, "Delete manifests?", "Delete all manifests for selected kits?")) return null;
        for(int i=0; i<sels.length; ++i)
          arr.addAll(((Db.Kit)sels[i]).manifests);
      }
      else
      {
        if (BDialog.NO == BDialog.confirm(BManifestBrowser.this, "Delete manifests?", "Delete selected manifests?")) return null;
        arr.addAll(sels);
      }
      
      // The Array was typed with Db.Manifest.class, so trim() yields an array that can be cast to
      // Db.Manifest[].
      BProgressDialog.open(BManifestBrowser.this, "Delete manifests", new DeleteWorker(db,
          (Db.Manifest[])arr.trim()), BManifestManager.clockIcon);

      db.reload();
      kitModel.rebuild(list == kitList);
      return null;
    }
    
    private class DeleteWorker
      extends BProgressDialog.Worker
    {
      public DeleteWorker(Db db, Db.Manifest[] ms)
      {
        this.manifests = ms;
      }
      
      /**
       * Deletes through the enclosing browser's db field.
       */
      public void doRun()
        throws Exception
      {
        int num = manifests.length;
        for(int i=0; i<num; ++i)
        {
          // Cancellation is checked before each item, so manifests already deleted stay deleted.
          if (cancelled) return;
          Db.Manifest m = manifests[i];
          // Percentage done before this item; for example, with 4 manifests, i=1 reports 25.
          updateProgress((int)(i * 100.0 / num), "Deleting \"" + m + "\"...");
          db.delete(m);
        }
      }
      
      public void doCancel() { cancelled = true; }
      
      Db.Manifest[] manifests;
      boolean cancelled;
    } 
  }

  class ViewXmlCommand
    extends Command
  {
    ViewXmlCommand(BWidget parent, Db.Manifest m)
    {
      super(parent, "View XML");
      this.icon = viewIcon;
      this.manifest = m;
      if (m == null)
        setEnabled(false);
    }

    public CommandArtifact doInvoke() throws Exception
    {
      // Loads the manifest's text from db and shows it in a 40 by 80 editor with XML highlighting,
      // inside an OK dialog titled by the manifest.
      String str = db.read(manifest);
      BTextEditorPane epane = new BTextEditorPane("", 40, 80, true);
      epane.getEditor().setParser(new XmlParser());
      epane.getEditor().setText(str);
      BDialog.open(getOwner(), manifest.toString(), epane, BDialog.OK);
      return null;
    }
    
    Db.Manifest manifest;
  }
  
  /**
   * Must run first in the constructor, because the models, controllers and filter hooks all reach
   * these fields.
   */
  private void initFields()
  {
    kitList = new BList();
    kitModel = new KitModel();
    manifestList = new BList();
    manifestModel = new ManifestModel();
    kitFilter = new BTextField("", 4);
    manifestFilter = new BTextField("", 4);
  }
  
  /**
   * Wires each list to its model, controller and selection, and hooks each filter's text model to
   * rebuild its list. It then builds both panes. If checkDir is set and kitdir exists, it
   * generates any missing manifests before the first rebuild.
   */
  BManifestBrowser(Db db, Db other, boolean checkDir)
  {
    initFields();
    
    this.db = db;
    this.other = other;
    
    kitList.setModel(kitModel);
    kitList.setController(new KitController());
    kitList.setSelection(new KitSelection());
    
    kitFilter.setModel(new TextModel()
    {
      protected final void textModified() { super.textModified(); kitModel.rebuild(); }
    });

    manifestList.setModel(manifestModel);
    manifestList.setController(new ManifestController());
    manifestList.setSelection(new ManifestSelection());
    
    manifestFilter.setModel(new TextModel()
    {
      protected final void textModified() { super.textModified(); manifestModel.rebuild(); }
    });
    
    setWidget1(makePane("Manifests", kitFilter, kitList, "clearKitFilter"));
    setWidget2(makePane("Checksums", manifestFilter, manifestList, "clearManifestFilter"));
    
    if (checkDir && kitdir.exists())
    {
      Db.Kit[] kits = buildAllKits();
      for(int i=0; i<kits.length; ++i)
        try { generateForKit(kits[i]); } catch (Exception e) {}
    }
    kitModel.rebuild();
  }
  
  /**
   * Opens the browser standalone on the local database, with no comparison db and no startup
   * generation.
   */
  public static void main(String[] args)
  {
    BFrame frame = new BFrame("ManifestBrowser");
    frame.setContent(new BManifestBrowser(Db.makeLocal(), null, false));
    frame.open(100, 100, 600, 600);
  }
  
}
