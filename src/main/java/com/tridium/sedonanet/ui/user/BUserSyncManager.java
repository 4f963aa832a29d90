/*
 * Provides a device-style manager view over BUserSyncTask components, with Sync and Schedule
 * commands that act on the selected rows. makeModel and makeController build the inner Model and
 * Controller. The Model fixes its columns once in its constructor and subscribes one level deeper
 * than the default. The Controller enables both commands only while rows are selected, and their
 * labels come from the shared lexicon under userSync keys.
 */
package com.tridium.sedonanet.ui.user;

import com.tridium.sedonanet.user.BUserSyncTask;
import com.tridium.util.BRetryableAction;

import java.util.ArrayList;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceController;
import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

public final class BUserSyncManager
  extends BDeviceManager
{
  
  protected final MgrModel makeModel() { return new Model(this); }
  protected final MgrController makeController() { return new Controller(this); } 
  
  

////////////////////////////////////////////////////////////////
// Control
////////////////////////////////////////////////////////////////

class Controller
  extends DeviceController
{
  public Controller(BUserSyncManager owner)
  {
    super(owner);

    this.sync = new Sync(owner);
    this.sync.setFlags(7);

    this.schedule = new Schedule(owner);
    this.schedule.setFlags(7);
  }

  protected IMgrCommand[] makeCommands()
  {
    // The inherited allDescendants toggle is switched on each time the command list is built, so
    // it starts out selected.
    allDescendants.setSelected(true);
    return new IMgrCommand[] { edit, sync, schedule };
  }


  public void updateCommands()
  {
    super.updateCommands();
    // Sync and Schedule need at least one selected row. The inherited edit command keeps whatever
    // state super.updateCommands gave it.
    boolean hasSelection = (getSelectedRows().length > 0);
    sync.setEnabled(hasSelection);
    schedule.setEnabled(hasSelection);
  }


  private Sync sync;
  class Sync
    extends MgrCommand
  {
    public Sync(BWidget owner) { super(owner, lex, "userSync.sync"); }

    public CommandArtifact doInvoke() throws Exception
    {
      // The selection comes from the manager's controller. Each selected component is cast to
      // BUserSyncTask and executed in turn, so a component of another type throws
      // ClassCastException and the tasks after it are not run.
      BComponent[] comps = BUserSyncManager.this.getController().getSelectedComponents();
      for(int i=0; i<comps.length; ++i)
        ((BUserSyncTask)comps[i]).execute();
      return super.doInvoke();
    }

  }

  private Schedule schedule;
  class Schedule
    extends MgrCommand
  {
    public Schedule(BWidget owner) { super(owner, lex, "userSync.schedule"); }

    public CommandArtifact doInvoke() throws Exception
    {
      // Same loop as Sync, but each task is scheduled instead of executed.
      BComponent[] comps = BUserSyncManager.this.getController().getSelectedComponents();
      for(int i=0; i<comps.length; ++i)
        ((BUserSyncTask)comps[i]).schedule();
      return super.doInvoke();
    }

  }

}

////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

class Model
  extends DeviceModel
{

  ////////////////////////////////////////////////////////////////
  // Columns
  ////////////////////////////////////////////////////////////////
    
  MgrColumn[] cols;
  protected MgrColumn[] makeColumns() { return cols; }
    
  /**
   * Called once from the Model constructor, so cols holds the columns by the time makeColumns
   * returns it. Every later call hands back that same array. Only delay and retry interval are
   * editable.
   */
  private final void initColumns()
  {
    ArrayList c = new ArrayList();

    c.add(new DeviceNameColumn(this, "Device", 4));
    
    c.add(new MgrColumn.Prop(BRetryableAction.status));
    c.add(new MgrColumn.Prop(BRetryableAction.faultCause));
    
    c.add(new MgrColumn.Prop(BRetryableAction.delay, MgrColumn.EDITABLE));
    c.add(new MgrColumn.Prop(BRetryableAction.retryInterval, MgrColumn.EDITABLE));

    
    c.add(new MgrColumn.Prop(BRetryableAction.lastSuccess));
    c.add(new MgrColumn.Prop(BRetryableAction.lastAttempt));
    c.add(new MgrColumn.Prop(BRetryableAction.nextExecuteTime));    
    
    
    cols = (MgrColumn[])c.toArray(new MgrColumn[c.size()]);
  }

  /**
   * TYPE here is BUserSyncManager.TYPE, so the table title is the manager's display name, looked
   * up with a null context.
   */
  protected String makeTableTitle() { return TYPE.getDisplayName(null); }
  public Type[] getIncludeTypes() { return new Type[]{ BUserSyncTask.TYPE }; }

  /** Need to subscribe one deeper level than normal to
    * start watching UserSyncTask containers directly
    */
  public int getSubscribeDepth() { return 1; }

  public Model(BUserSyncManager owner) { super(owner); initColumns(); }
}

////////////////////////////////////////////////////////////////
// Type Info
////////////////////////////////////////////////////////////////

public final Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BUserSyncManager.class);

static final Lexicon lex = Lexicon.make(BUserSyncManager.class);
}
