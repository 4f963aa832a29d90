/*
 * Learn table for full Sedona networks. It behaves like the base learn, except that a platform id
 * column is added after the address column; toRow simply delegates to the base, so rows are filled
 * the same way.
 */
package com.tridium.sedonanet.ui.device;

import com.tridium.sedonanet.driver.BSedonaLearnDeviceEntry;

import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;

public class SedonaDeviceLearn extends SedonaBaseDeviceLearn
{
  SedonaDeviceLearn(BSedonaDeviceManager mgr)
  {
    super(mgr);
    devMgr = mgr;
  }
  
  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[]
    {
      new MgrColumn.Prop(BSedonaLearnDeviceEntry.address),
      new MgrColumn.Prop(BSedonaLearnDeviceEntry.platformId)
    };
  }

  public void toRow(Object item, MgrEditRow row)
  {
    super.toRow(item, row);
  }

  ///////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////

  BSedonaDeviceManager devMgr;
 }
