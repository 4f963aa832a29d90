/*
 * Manager table that disables cut, copy, paste, paste special, duplicate and rename, and hands
 * delete to the model of whichever Chopan manager owns it.
 */
package com.tridium.sedonanet.ui.chopan;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrModel;

public final class BChopanMgrTable extends BMgrTable
{
  public BChopanMgrTable() {}

  public BChopanMgrTable(MgrModel model)
  {
    super(model);
  }

  /**
   * These edit flags return false unconditionally, so those commands stay off.
   */
  public final boolean isCutEnabled() { return false; }
  public final boolean isCopyEnabled() { return false; }
  public final boolean isPasteEnabled() { return false; }
  public final boolean isPasteSpecialEnabled() { return false; }
  public final boolean isDuplicateEnabled() { return false; }
  public final boolean isRenameEnabled() { return false; }

  public final CommandArtifact doDelete()
    throws Exception
  {
    // Any manager that is not a point manager is assumed to be a device manager, so its model is
    // cast to the device manager's model.
    if (getManager() instanceof BChopanPointManager)
      return ((BChopanPointManager.Model)getManager().getModel()).doDelete();
    else
      return ((BChopanDeviceManager.Model)getManager().getModel()).doDelete();
  }
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

//override
  public final Type getType() { return TYPE; }
  /**
   * Registered type returned by getType.
   */
  public static final Type TYPE = Sys.loadType(BChopanMgrTable.class);


}
