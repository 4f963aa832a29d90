/*
 * Serves as a navigable node that opens a sox platform tool view for the Sedona device above it.
 * When a top-level container starts, it adds its own icon and one child container per registered
 * concrete BISoxPlatformTool type. Tools that declare themselves device-specific are kept only if
 * they accept the enclosing device. Nested containers do not expand further. Nav name, display
 * name and icon come from a BSessionNavNode built from the session and the resolved toolType. The
 * nav ord is the device's ord followed by a view of toolType.
 */
package com.tridium.sedonanet.driver;

import com.tridium.platform.BSessionNavNode;
import com.tridium.sedonaProvisioning.BISoxPlatformTool;

import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BSedonaToolsContainer is a container for views and tools of sedona device.
 */
public final class BSedonaToolsContainer
  extends BComponent
{
////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "toolType"
  
  /**
   * Slot for the <code>toolType</code> property.
   * @see com.tridium.sedonanet.driver.BSedonaToolsContainer#getToolType
   * @see com.tridium.sedonanet.driver.BSedonaToolsContainer#setToolType
   */
  public static final Property toolType = newProperty(5, BTypeSpec.make("sedonaProvisioning:ToolsView"), null);
  
  /**
   * Get the <code>toolType</code> property.
   * @see com.tridium.sedonanet.driver.BSedonaToolsContainer#toolType
   */
  public final BTypeSpec getToolType() { return (BTypeSpec)get(toolType); }
  
  /**
   * Set the <code>toolType</code> property.
   * @see com.tridium.sedonanet.driver.BSedonaToolsContainer#toolType
   */
  public final void setToolType(BTypeSpec v) { set(toolType,v,null); }
  
  //endregion Property "toolType"

  //region Type
  
  /**
   * @return the <code>Type</code> for this object
   */
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaToolsContainer.class);
  
  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  ////////////////////////////////////////////////////////////////
  // BComponent
  ////////////////////////////////////////////////////////////////
  
  public final BSedonaBaseDevice getDevice()
  {  
    // Walks up the ancestors to the nearest BSedonaBaseDevice; if there is none the loop ends on
    // null and the method returns null.
    BComplex parent = getParent();
    while(parent != null && !(parent instanceof BSedonaBaseDevice))
      parent = parent.getParent();

    return (BSedonaBaseDevice)parent;
  }

  private final BSessionNavNode navNode()
  { 
    // A fresh nav node is built on every call from the current toolType, so changing toolType
    // changes the name, display name and icon reported afterwards.
    return new BSessionNavNode(getSession(), getToolType().getResolvedType()); 
  }

  public final void started()
    throws Exception
  {
    if(!isRunning()) return;

    // Children are containers themselves, so this check keeps the tree to one level of tool nodes
    // under the top container.
    if(getParent() instanceof BSedonaToolsContainer) return;

    add("icon", navNode().getNavIcon(), 7);
    // Every concrete type implementing BISoxPlatformTool is instantiated so it can be asked
    // whether it applies to this device.
    TypeInfo[] tools = Sys.getRegistry().getConcreteTypes(BISoxPlatformTool.TYPE.getTypeInfo());
    for(int i=0; i<tools.length; i++)
    {
      // Tools that are not BIDeviceSoxPlatformTool always get a container.
      BISoxPlatformTool tool = (BISoxPlatformTool)tools[i].getInstance();

      // pruning containers that don't belong to this device
      if(tool instanceof BIDeviceSoxPlatformTool &&
         !((BIDeviceSoxPlatformTool)tool).isToolForDevice(getDevice()))
        continue;

      BSessionNavNode node = new BSessionNavNode(getSession(),tool.getType());
      BSedonaToolsContainer c = new BSedonaToolsContainer();
      c.setToolType(tool.getType().getTypeSpec());
      c.add("icon", node.getNavIcon(), 7);
      // Each child's slot name is the tool's nav name, and the child's toolType is that tool's
      // type spec.
      add(node.getNavName(), c, 3, BFacets.NULL, null);
    }
  }

  /**
   * The type display name follows the tool's nav display name, so each container shows as its tool
   * rather than as this class.
   */
  public final String getTypeDisplayName(Context cx) { return getNavDisplayName(cx); }

  public final String getNavName() { return navNode().getNavName(); } 

  public final String getNavDisplayName(Context context) 
  { 
    return navNode().getNavDisplayName(context); 
  } 

  public final BOrd getNavOrd() 
  { 
    // Slots are loaded before toolType and the parent chain are read to build the ord.
    loadSlots(); 

    BSedonaBaseDevice dev = getDevice();
    // Example: with the default toolType, the ord is the device's nav ord followed by
    // "view:sedonaProvisioning:ToolsView". Without a device or device ord, the base nav ord is
    // used.
    if(dev != null && dev.getNavOrd() != null)
      return BOrd.make(dev.getNavOrd(), "view:" + getToolType());

    return super.getNavOrd(); 
  } 
}
