/*
 * Provides a Workbench view over a Sedona network for editing which users, with which roles, each
 * device holds, through a BUserTable tree of device ext nodes and user nodes. doLoadValue resolves
 * the user management service and builds the table, commands and job bar. It links the table's
 * selection and modification events so that doSelectionModified recomputes which commands are
 * enabled and edits mark the view as modified. Copy and Clone record a source ext node and a
 * snapshot of its users in copyExt and pasteUsers, which the paste paths consume. Changing the
 * superuser submits a network job that is tracked in the job bar until it completes.
 */
package com.tridium.sedonanet.ui.user;

import com.tridium.sedonanet.driver.BSedonaBaseNetwork;
import com.tridium.sedonanet.user.BSedonaUserManagementService;
import com.tridium.ui.theme.Theme;
import com.tridium.workbench.job.BJobBar;
import com.tridium.workbench.propsheet.BPropertySheetFE;
import com.tridium.workbench.shell.BNiagaraWbShell;
import com.tridium.workbench.shell.WbCommands;

import java.util.Map;
import java.util.Set;

import javax.baja.gx.BInsets;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.treetable.TreeTableController;
import javax.baja.ui.treetable.TreeTableModel;
import javax.baja.ui.treetable.TreeTableSubject;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.view.BWbComponentView;

public final class BSedonaDeviceUserManager
  extends BWbComponentView
{
////////////////////////////////////////////////////////////////
// Inner Classes
////////////////////////////////////////////////////////////////

  class Controller
    extends TreeTableController
  {
    /**
     * Builds the same menu for every subject; whether each entry is enabled is set by
     * doSelectionModified.
     */
    protected BMenu makePopup(TreeTableSubject subject)
    {
      BMenu menu = new BMenu();
      menu.add(null, addUsers);
      menu.add(null, modifyRoles);
      menu.add(null, new BSeparator());
      menu.add(null, clone);
      menu.add(null, new BSeparator());
      menu.add(null, commands.copy);
      menu.add(null, commands.paste);
      menu.add(null, commands.pasteSpecial);
      menu.add(null, commands.delete);
      return menu;
    }    
  }


  class AddUsers
    extends Command
  {
    public AddUsers(BWidget owner)
    {
      super(owner, lex, "sum.add");
    }

    /**
     * Enabled only when exactly one device row is selected, so ext[0] exists. The mapper lists
     * every user of the user service against every role, seeded from that device's current state.
     */
    public CommandArtifact doInvoke() throws Exception
    {
      BUserTable.ExtNode[] ext = table.getUserSelection().getSelectedExts();
      BRoleMapper mapper = new BRoleMapper(service.getUserService().list(),
        service.getRoleService().list(), ext[0].getCurrentState());
      // Leases the device (depth 0, 10000 ms) before its credentials are read for the superuser
      // row.
      ext[0].device.lease(0, 10000L);
      // The device's credential username becomes the locked first row, so the commit result holds
      // no roles for it.
      mapper.setSuperuser(ext[0].device.getCredentials().getUsername());
      if (BDialog.OK == BDialog.open(getOwner(), lex.getText("sum.mapper.title"), 
        mapper, BDialog.OK_CANCEL))
      {
        // With copyExt null, doSelectionModified keeps Paste disabled until a new copy is made.
        copyExt = null; // clear pending copy ext node
        // The commit map contains only users that still have at least one role.
        ext[0].update(mapper.commit());
        ext[0].setExpanded(true);
        table.getTreeTableModel().updateTable(true);
      }
      return super.doInvoke();
    }
  }


  class ModifyRoles
    extends Command
  {
    public ModifyRoles(BWidget owner)
    {
      super(owner, lex, "sum.modRoles");
    }

    /**
     * Enabled only when the selection is a single row that is a single user. The mapper shows just
     * that user against all roles.
     */
    public CommandArtifact doInvoke() throws Exception
    {
      BUserTable.UserNode user = table.getUserSelection().getSelectedUsers()[0];
      BRoleMapper mapper = new BRoleMapper(user.username, 
        service.getRoleService().list(), user.currentRoles());
      if (BDialog.OK == BDialog.open(getOwner(), lex.getText("Modify User"), mapper, BDialog.OK_CANCEL))
      {
        // commit omits users whose set is empty, so clearing every role makes get return null and
        // passes null to setRoles.
        user.setRoles((Set) mapper.commit().get(user.username));
        table.getTreeTableModel().updateTreeTable(true);
      }
      return super.doInvoke();
    }
  }


  class Clone
    extends Command
  {
    public Clone(BWidget owner)
    {
      super(owner, lex, "sum.clone");
    }

    /**
     * Records the selected device as the copy source and, after confirmation, selects every root
     * row. It then calls _pasteSpecial directly, skipping the second confirmation in
     * doPasteSpecial.
     */
    public CommandArtifact doInvoke() throws Exception
    {
      BUserTable.UserSelection sel = table.getUserSelection();
      copyExt = sel.getSelectedExts()[0];
      // The snapshot is taken now, so edits made to the source after this point are not what gets
      // pasted.
      pasteUsers = copyExt.copy();
      if (BDialog.YES == BDialog.confirm(getOwner(), 
        "Clone " + copyExt.getValueAt(0), 
        "This operation will overwrite the user configuration for all other devices.\n" +
        "Do you want to continue?"))
      {     
        // select all devices
        TreeTableModel model = table.getTreeTableModel();
        for (int i = 0; i < model.getRootCount(); i++)
          sel.select(model.nodeToRow(model.getRoot(i)));
        return _pasteSpecial();
      }
      return null;
    }
  }


  class ChangeSuperUser
    extends Command
  {
    public ChangeSuperUser(BWidget owner)
    {
      super(owner, lex, "sum.changesu");
    }

    /**
     * Asks for a username and password using the wbutil:Confirm field editor. On OK it submits a
     * superuser job on the loaded network and hands the job's ord to setJob for tracking.
     */
    public CommandArtifact doInvoke() throws Exception
    {
      BEdgePane edge = new BEdgePane();
      BLabel label = new BLabel("The super user will be changed for all devices in the sedona network");
      BPropertySheetFE fe = new BPropertySheetFE();
      BUsernameAndPassword uap = new BUsernameAndPassword();
      fe.loadValue(uap, BFacets.make("fieldEditor", "wbutil:Confirm"));
      edge.setTop(new BBorderPane(label, BInsets.make(0,0,5,0)));
      edge.setCenter(fe);
      if (BDialog.OK == BDialog.open(getOwner(), "Change super user", 
        edge, BDialog.OK_CANCEL))
      {
        uap = (BUsernameAndPassword) fe.saveValue();        
        BOrd ord = ((BSedonaBaseNetwork) getCurrentValue()).submitSuperuserJob(uap);
        setJob(ord);
      }
      return null;
    }
  }


////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public final void selectionModified() { invoke(selectionModified, null, null); }
  /**
   * Hidden action. The table's selectionModified event is linked to it, and invoking it runs
   * doSelectionModified by the action naming convention.
   */
  public static final Action selectionModified = newAction(Flags.HIDDEN, null);


////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  protected BUserTable table;

  private static final Lexicon lex = Lexicon.make(BSedonaDeviceUserManager.class);

  /**
   * The running superuser job, or null when there is none or it has completed.
   */
  private BJob job;
  private BJobBar jobBar;
  private WbCommands commands;
  private AddUsers addUsers;
  private ModifyRoles modifyRoles;
  private Clone clone;
  protected BSedonaUserManagementService service;
  /**
   * Source node of the last copy or clone. Paste is enabled only while it is non-null.
   */
  private BUserTable.ExtNode copyExt;
  private Map pasteUsers;

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public BSedonaDeviceUserManager()
  {
    // Component events are not registered automatically; setJob registers the job explicitly so
    // handleComponentEvent can see it complete.
    autoRegisterForComponentEvents = false;
  }
  
////////////////////////////////////////////////////////////////
// BWbView
////////////////////////////////////////////////////////////////

  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    super.doLoadValue(value, cx);
    // Must be set before the popup menu is built, because the menu adds the shell's copy, paste,
    // paste special and delete commands.
    commands = ((BNiagaraWbShell) getWbShell()).commands;
    
    // Resolves the service by ord relative to the loaded network. Its slots and those of its user
    // and role services are then loaded so that their list calls have content.
    service = (BSedonaUserManagementService) 
      BOrd.make("service:sedonanet:SedonaUserManagementService").get(value, cx);
    service.loadSlots();
    service.getUserService().loadSlots();
    service.getRoleService().loadSlots();
    
    // Add job bar
    jobBar = new BJobBar();
    // Attaches the job bar to this view before it is wrapped in the border panes.
    attach(jobBar);
    BBorderPane border = new BBorderPane(jobBar, 
      BBorder.solid, BInsets.make(0, 5, 0, 5));
    border.setFill(Theme.widget().getWindowBackground());
    BBorderPane border2 = new BBorderPane(border, BBorder.inset, BInsets.DEFAULT);
    
    // Create user table
    table = new BUserTable((BSedonaBaseNetwork) value);
    table.setController(new Controller());
    table.setMultipleSelection(true);
    table.expandToDepth(1);
    addUsers = new AddUsers(this);
    modifyRoles = new ModifyRoles(this);
    clone = new Clone(this);
    
    linkTo(table, BTable.selectionModified, selectionModified);
    // Table edits fire usersModified, which marks the view modified so the save command becomes
    // available.
    linkTo(table, BUserTable.usersModified, setModified);    
    // Fires once so the commands get their initial enabled state before the user selects anything.
    table.fireSelectionModified(null);
    
    // layout main panel
    BFlowPane buttons = new BFlowPane();
    buttons.setAlign(BHalign.center);
    buttons.add(null, new BButton(new ChangeSuperUser(this)));
    buttons.add(null, new BButton(getWbShell().getSaveCommand()));
    BEdgePane content = new BEdgePane();
    content.setTop(new BBorderPane(border2, BInsets.make(0,0,5,0)));
    content.setCenter(table);
    content.setBottom(new BBorderPane(buttons, BInsets.make(5,0,0,0)));
    setContent(content);
  }
    
  /**
   * Routes the shell's standard copy, paste, delete and paste special commands to this view's
   * handlers; other commands go to the base class.
   */
  public CommandArtifact invokeCommand(int command)
    throws Exception
  {
    switch(command)
    {
      case COPY: return doCopy();
      case PASTE: return doPaste();
      case DELETE: return doDelete();
      case PASTE_SPECIAL: return doPasteSpecial();
      default: return super.invokeCommand(command);
    }
  }

  protected BObject doSaveValue(BObject currentValue, Context cx)
    throws CannotSaveException, Exception
  {
    // The table writes its pending user edits before the base save runs.
    table.save();
    return super.doSaveValue(currentValue, cx);
  }
  
////////////////////////////////////////////////////////////////
// BWbView
////////////////////////////////////////////////////////////////

  public BToolBar getViewToolBar()
  {
    BToolBar tools = new BToolBar();
    tools.add(null, addUsers);
    tools.add(null, modifyRoles);
    tools.add(null, clone);
    return tools;
  }  
  
////////////////////////////////////////////////////////////////
// Component Events
////////////////////////////////////////////////////////////////

  public void handleComponentEvent(BComponentEvent event)
  {
    // Drops the job reference once the job reports a complete state.
    if (job == event.getSourceComponent())
      if (job.getJobState().isComplete())
        job = null;
    super.handleComponentEvent(event);
  }

////////////////////////////////////////////////////////////////
// SelectionModified
////////////////////////////////////////////////////////////////

  public void doSelectionModified()
  {
    BUserTable.UserSelection sel = table.getUserSelection();
    // addable means exactly one row of any kind. deviceOnly means that one row is a device. For
    // example, one user row enables only Modify roles.
    boolean addable = sel.getRowCount() == 1;
    boolean deviceOnly = sel.onlyDevicesSelected() && 
      sel.getRowCount() == 1;
    addUsers.setEnabled(deviceOnly);
    boolean modify = addable && sel.getSelectedUsers().length == 1;
    modifyRoles.setEnabled(modify);
    clone.setEnabled(deviceOnly);
    
    // Delete needs at least one selected row and no device ext nodes among them.
    setCommandEnabled(DELETE, 
      sel.getRowCount() > 0 && sel.getSelectedExts().length == 0);
    setCommandEnabled(COPY, sel.isCopyableSelection());
    // Paste needs a copy source and a selection of device rows only. Paste special follows the
    // same rule.
    setCommandEnabled(PASTE, copyExt != null && 
      sel.onlyDevicesSelected());
    setCommandEnabled(PASTE_SPECIAL,
      isCommandEnabled(PASTE));
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  private CommandArtifact doCopy()
  {
    copyExt = table.getUserSelection().getCopyRoot();
    pasteUsers = copyExt.copy();
    selectionModified();
    return null;
  }

  /**
   * Pastes into every selected device except the source itself, then clears copyExt so this copy
   * can be pasted only once.
   */
  private CommandArtifact doPaste()
  {
    if (!verifyPastes()) return null;
    BUserTable.UserSelection sel = table.getUserSelection();
    BUserTable.ExtNode[] paste = sel.getSelectedExts();
    for (int i = 0; i < paste.length; i++)
      if (paste[i] != copyExt)
        paste[i].paste(pasteUsers);
    copyExt = null;
    selectionModified();
    return null;
  }

  private CommandArtifact doPasteSpecial()
  {
    CommandArtifact artifact = null;
    if (BDialog.YES == BDialog.confirm(this, "Overwrite users?", 
      "This operation will overwrite all existing user configuration.\n" + 
      "Do you want to continue?"))
    {
      artifact = _pasteSpecial();
    }
    return artifact;
  }
  
  /**
   * Overwrites every selected device, including the source when it is selected, then clears the
   * copy and the selection.
   */
  private CommandArtifact _pasteSpecial()
  {
    if (!verifyPastes()) return null;
    BUserTable.UserSelection sel = table.getUserSelection();
    BUserTable.ExtNode[] paste = sel.getSelectedExts();
    for (int i = 0; i < paste.length; i++)
      paste[i].pasteSpecial(pasteUsers);
    clearCopy();
    table.getUserSelection().deselectAll();
    return null;
  }
  
  private void clearCopy()
  {
    copyExt = null;
  }
  
  /**
   * Throws if there is no copy source. If the source still has errors it shows an error dialog and
   * returns false, so nothing is pasted.
   */
  private boolean verifyPastes()
  {
    if (copyExt == null)
      throw new IllegalStateException();
      
    if (copyExt.hasErrors())
    {
      BDialog.error(this, "Source device: '" + 
        copyExt.getValueAt(0) + "' has unresolved errors.");
      return false;    
    }
    return true;
  }
  
  private CommandArtifact doDelete()
  {
    BUserTable.UserSelection sel = table.getUserSelection();
    sel.deleteSelected();
    return null;
  }

  
////////////////////////////////////////////////////////////////
// Private Methods
////////////////////////////////////////////////////////////////

  private void setJob(BOrd ord) throws Exception
  {
    // Syncs the component space so the newly submitted job can be resolved by its ord relative to
    // the service.
    service.getComponentSpace().sync();
    job = (BJob) ord.get(service);
    registerForComponentEvents(job);
    jobBar.load(job);
    // A job that has already finished when loaded is dropped at once, because no later completion
    // event will arrive for it.
    if (job != null && job.getJobState().isComplete())
      job = null;
  }

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

  public final Type getType()
  {
    return TYPE;
  }
  
  public static final Type TYPE = Sys.loadType(BSedonaDeviceUserManager.class);
  
}
