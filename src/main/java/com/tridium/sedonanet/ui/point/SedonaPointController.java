/*
 * Controls the commands of the Sedona point manager, adding an associate command to the standard
 * point controller set. updateCommands sets edit, discover, cancel, match and add from the current
 * selections and the learn job's state, using the check methods. doDiscover asks the device
 * extension for a discovery config seeded with the previous one, lets the user edit it in a
 * dialog, submits the job and hands its ord to the learn pane. The constructor creates lastConfig
 * and the associate command.
 */
package com.tridium.sedonanet.ui.point;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;
import com.tridium.sedonanet.driver.point.BSedonaActionPoint;
import com.tridium.sedonanet.driver.point.BSedonaPointDeviceExt;
import com.tridium.sedonanet.driver.point.BSedonaPointDiscoveryConfig;
import com.tridium.sedonanet.driver.point.BSedonaPointEntry;
import com.tridium.sedonanet.ui.device.SedonaBaseDeviceController;

import java.text.MessageFormat;

import javax.baja.control.BControlPoint;
import javax.baja.driver.ui.point.PointController;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.MgrController;

/**
 * Custom point controller for Sedona devices.
 *
 */

public class SedonaPointController
  extends PointController
{
  /**
   * Lexicon for the associate command and the discovery dialog and error texts.
   */
  static Lexicon lex = Lexicon.make(SedonaPointController.class);
  
  
////////////////////////////////////////////////////////////////
// Initialization
////////////////////////////////////////////////////////////////
  
  protected MgrController.IMgrCommand[] makeCommands()
  {
    // The associate command is appended after the standard point manager commands.
    return append(
    super.makeCommands(),
      new MgrController.IMgrCommand[]
      {
        associate
      }
    );
  }

  private final void initLastConfig()
  { lastConfig = new BSedonaPointDiscoveryConfig(); }

////////////////////////////////////////////////////////////////
// Command Overrides
////////////////////////////////////////////////////////////////

  public void updateCommands()
  {
    int[] objs  = getSelectedRows();
    BComponent [] comps = getSelectedComponents();
  
    edit.setEnabled(checkEdit(comps));
    
    // Discover, cancel, add and match are only updated while the manager has a device extension;
    // otherwise they keep their previous state.
    if (sedonaPtMgr.getDeviceExt() != null)
    {
      if(sedonaPtMgr.getLearn() != null)
      {
        BJob job = sedonaPtMgr.getLearn().getJob();
        // Discover is enabled when there is no learn job or it has stopped, and cancel only while
        // a job is running.
        discover.setEnabled((job==null || !job.getJobState().isRunning()));
        cancel.setEnabled((job!=null && job.getJobState().isRunning()));
      }
      else
      {
        discover.setEnabled(false);
        cancel.setEnabled(false);
      }

      // Match needs exactly one row on each side and add a valid learn selection; outside learn
      // mode all four add and match commands are off.
      if(learnMode.isSelected())
      {
        int[] learnObjs = getLearnSelectedRows();
        Object[] learn = getLearnTable().getSelectedObjects();
        match.setEnabled(checkMatch(learnObjs, objs));
        quickMatch.setEnabled(match.isEnabled());
        add.setEnabled(checkAdd(learn));
        quickAdd.setEnabled(add.isEnabled());
      }
      else
      {
        add.setEnabled(false);
        match.setEnabled(false);
        quickAdd.setEnabled(false);
        quickMatch.setEnabled(false);
      }
    }
    // Associate is enabled regardless of the selection or the device extension.
    associate.setEnabled(true);
  }
  
////////////////////////////////////////////////////////////////
// Check Functions
////////////////////////////////////////////////////////////////
  
  /**
   * @return true if the edit command should be enabled for the selection
   */
  private final boolean checkEdit(BComponent[] comps)
  {
    // Action points and other control points may not be mixed: an action point followed by a
    // numeric point gives false, while a first component of neither kind gives true without
    // checking the rest.
    if (comps==null) return false;
    if (comps.length==0) return false;
    
    if (comps[0] instanceof BSedonaActionPoint)
    {
      for(int i=1; i < comps.length; i++)
      if(!(comps[i] instanceof BSedonaActionPoint))
        return false;
    }
    else if (comps[0] instanceof BControlPoint)
    {
      for(int i=1; i < comps.length; i++)
        if(comps[i] instanceof BSedonaActionPoint)
          return false;
    }
    return true;
  }
  
  /**
   * Check if the selected "fromUi" and "toUi" rows are valid for matching.
   * @param fromUi an single element array relative to the learn pane table
   * @param toUi an single element array relative to the database pane table
   * @return true if the rows are valid for matching
   */
  private final boolean checkMatch(int[] fromUi, int[] toUi)
  {
    try
    {
      // Exactly one learn row and one database row are required; the learn model then decides
      // whether the pair fits, and any exception counts as not matchable.
      if(fromUi.length != 1 || toUi.length != 1) return false;

      Object learn      = getLearnTable().getObjectAt(fromUi[0]);
      BComponent control = getTable().getComponentModel().getComponentAt(toUi[0]);
      
      return sedonaPtMgr.getLearn().isMatchable(learn, control);
    }
    catch(Exception x){ x.printStackTrace(); }
    return false;
  }

  private final boolean checkAdd(Object[] learn)
  {
    try
    {
      if (learn==null) return false;
      if (learn.length==0) return false;
      // The first entry sets the kind, and every other entry must be of the same kind and not a
      // component; e.g. two value entries and one action give false.
      BSedonaPointEntry ent = (BSedonaPointEntry)learn[0];
      boolean lastAction = ent.isAction();
      if (ent.isComponentEntry())
        return false;

      for(int i=1; i < learn.length; i++)
      {
        BSedonaPointEntry entry    = (BSedonaPointEntry)learn[i];
        if (entry.isAction()!=lastAction)
          return false;
        if (entry.isComponentEntry())
          return false;
      }
      return true;
    }
    catch(Exception x)
    {
      x.printStackTrace();
      return false;
    }
  }
  
  
////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////  
 
  public CommandArtifact doDiscover(Context cx)
    throws Exception
  {
    CommandArtifact art = null;
    BOrd q = null;
    try
    {
      // The superclass discover runs first, and its artifact is what this method returns.
      art = super.doDiscover(cx);
      BSedonaPointDeviceExt dx = sedonaPtMgr.getDeviceExt();
      
      // The config is built from lastConfig, so the dialog opens with the choices of the previous
      // run.
      BSedonaPointDiscoveryConfig config = dx.configurePointDiscovery(lastConfig);
      BSedonaPointDiscoveryDialog dlg = new BSedonaPointDiscoveryDialog(sedonaPtMgr, lex, config);
      dlg.open();
      
      // Cancel returns null without submitting a job or changing lastConfig.
      if( dlg.getResult() == BDialog.CANCEL)
        return null;
     
      config = dlg.getConfig();
      if(config != null)
        q = dx.submitPointDiscoveryJob(config); 

      // Only a non-null ord other than BOrd.DEFAULT is handed to the learn pane as its job.
      if (q != null && !q.equals(BOrd.DEFAULT))
        sedonaPtMgr.getLearn().setJob(q);
      
      // lastConfig is replaced even when the dialog returned a null config.
      lastConfig = config;
      return art;
    }
    catch(ActionInvokeException x)
    {
      // An action failure is reported through its cause; other exceptions are reported as
      // themselves; either way the superclass artifact, possibly null, is returned.
      Throwable t = x.getCause();
      String msg = MessageFormat.format(lex.getText("ptMgr.learn.err.msg"), t.toString() );
      BDialog.error(sedonaPtMgr, lex.getText("ptMgr.learn.err.title"), msg, t);
    }
    catch(Exception x)
    {
      String msg = MessageFormat.format(lex.getText("ptMgr.learn.err.msg"), x.toString() );
      BDialog.error(sedonaPtMgr, lex.getText("ptMgr.learn.err.title"), msg, x);
    }
    return art;
  }
  
  public CommandArtifact doAssociate(Context cx)
    throws Exception
  {
    // Finds the device behind this manager's extension and its network name, then runs the device
    // controller's static associate routine for them.
    BSedonaBaseDevice dev = sedonaPtMgr.getDeviceExt().getSedonaDevice();
    String nwName = getNetworkName(dev);
    return SedonaBaseDeviceController.doAssociate(sedonaPtMgr, nwName, dev);
  }
  
  private final String getNetworkName(BSedonaBaseDevice dev)
  {
    try
    {
      // If getNetwork throws, the parent chain is searched for the first BSedonaBaseNetwork, and
      // an empty name results when none is found.
      return dev.getNetwork().getName();
    }
    catch(Exception ignore)
    {
      BComplex parent = dev.getParent();
      while (parent != null)
      {
        if (parent instanceof BSedonaBaseNetwork)
          return ((BSedonaBaseNetwork)parent).getName();
        parent = parent.getParent();  
      }
    }
    return "";
  }
  
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////  
  
  SedonaPointController(BSedonaPointManager sedMgr)
  {
    super(sedMgr);
    // lastConfig starts as a default discovery config, so the first discovery has a seed to pass
    // to the device extension.
    initLastConfig();
    sedonaPtMgr = sedMgr;
    associate = new Associate(sedonaPtMgr);
    associate.setFlags(7);
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////  
  private BSedonaPointManager sedonaPtMgr;
  /**
   * Config from the last discovery run, given to the device extension as the starting point for
   * the next.
   */
  private BSedonaPointDiscoveryConfig lastConfig;
  
  protected MgrCommand associate;
  
  /**
   * Command that runs doAssociate with no context; merging it with another command keeps this one.
   */
  class Associate
    extends MgrCommand
  {
    Associate(BWidget requestor)
    { super(requestor, lex, "associate"); }

    public CommandArtifact doInvoke() throws Exception
    { return doAssociate(null); }
    public Command doMerge(Command cmd) { return this; }
  }

}
