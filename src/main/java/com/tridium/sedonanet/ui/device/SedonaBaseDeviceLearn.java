/*
 * Learn side of the Sedona base device manager. Each discovered entry is shown with its address
 * column and the same icon, and the network's device type is proposed for it. A new row gets its
 * address and default name from the entry. Entries are matched against existing BSedonaBaseDevice
 * nodes by equivalent address. When a learn-devices job finishes, the manager is asked to refresh
 * its learn data.
 */
package com.tridium.sedonanet.ui.device;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaLearnDeviceEntry;
import com.tridium.sedonanet.driver.BSedonaLearnDevicesJob;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class SedonaBaseDeviceLearn extends MgrLearn
{
  SedonaBaseDeviceLearn(BSedonaBaseDeviceManager mgr)
  {
    super(mgr);
    baseDevMgr = mgr;
  }

  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[]
    {
      new MgrColumn.Prop(BSedonaLearnDeviceEntry.address)
    };
  }

  public BImage getIcon(Object item) { return stationIcon; }

  public MgrTypeInfo[] toTypes(Object item)
  {
    // Every item maps to the one device type reported by the network, whatever the item holds.
    return MgrTypeInfo.makeArray(baseDevMgr.getNetwork().getDeviceType());
  }

  /**
   * For the specified item and row, fill in
   * the address cell and the default name of the row.
   */
  public void toRow(Object item, MgrEditRow row)
  {
    BSedonaLearnDeviceEntry discoveredDev = (BSedonaLearnDeviceEntry)item;
    
    // The address cell goes in the manager's address column.
    row.setCell(baseDevMgr.colAddress, discoveredDev.getAddress());
    
    // The first seven characters of the entry name are dropped and the remainder unescaped. For a
    // name "abcdefgnode1", for example, this gives "node1" and then "dev node1". That is then
    // escaped so the space and any other illegal characters become valid slot-name text.
    String name = "dev " + SlotPath.unescape(discoveredDev.getName().substring(7));
    name = SlotPath.escape(name);

    row.setDefaultName(name);
  }


  /**
   * Check if the network discovered entry corresponds to
   * an already mounted Sedona device.
   */
  public boolean isExisting(Object item, BComponent node)
  {
    // Nodes that are not BSedonaBaseDevice never count as existing.
    if (!node.getType().is(BSedonaBaseDevice.TYPE)) return false;

    BSedonaLearnDeviceEntry entry = (BSedonaLearnDeviceEntry)item;
    // Equivalence of addresses, not object identity, decides the match.
    return ((BSedonaBaseDevice)node).getAddress().equivalent(entry.getAddress());
  }

  /**
   * Callback when a learn network discovery job completes.
   */
  public void jobComplete(BJob job)
  {
    super.jobComplete(job);
    // Other job types get only the inherited completion handling.
    if (job instanceof BSedonaLearnDevicesJob)
      baseDevMgr.updateLearnData();
  }

  ///////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////

  BSedonaBaseDeviceManager baseDevMgr;

  ///////////////////////////////////////////////////////////////
  // Class
  ///////////////////////////////////////////////////////////////

  static BImage stationIcon = BImage.make("module://icons/x16/device.png");
}
