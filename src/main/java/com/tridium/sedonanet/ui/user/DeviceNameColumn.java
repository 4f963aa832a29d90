/*
 * Supplies a manager table column that shows, for each BUserSyncTask row, the name of the device
 * owning the task's parent BSedonaUsersExt.
 */
package com.tridium.sedonanet.ui.user;

import com.tridium.sedonanet.user.BSedonaUsersExt;
import com.tridium.sedonanet.user.BUserSyncTask;

import javax.baja.workbench.mgr.MgrColumn;

final class DeviceNameColumn
  extends MgrColumn
{
  DeviceNameColumn(BUserSyncManager.Model model, String name, int flags) 
  {
    super(name,flags);
    this.model = model;
  }
    
  public final Object get(Object row)
  {
    // The row's parent must be a BSedonaUsersExt, or the cast throws.
    BUserSyncTask t = (BUserSyncTask)row;
    BSedonaUsersExt ext = (BSedonaUsersExt)t.getParent();
    return ext.getDevice().getName();
  }
    
  final BUserSyncManager.Model model;
}
