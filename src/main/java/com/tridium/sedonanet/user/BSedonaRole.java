package com.tridium.sedonanet.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSedonaRole represents a rolename used by access control.
 */
public final class BSedonaRole
  extends BComponent
{

  /**
   * Slot for the <code>permissions</code> property.
   * Bit mask of group permissions.
   */
  public static final Property permissions = newProperty(0, 0,
  BFacets.make("fieldEditor", "nsedona:GroupPermissionsFE"));

  /**
   * Get the <code>permissions</code> property.
   * Bit mask of group permissions.
   */
  public final int getPermissions() { return getInt(permissions); }

  /**
   * Set the <code>permissions</code> property.
   * Bit mask of group permissions.
   */
  public final void setPermissions(int v) { setInt(permissions, v, null); }


  /**
   * Slot for the <code>provisioning</code> property.
   * Bit mask of provisioning permissions.
   */
  public static final Property provisioning = newProperty(0, 0,
  BFacets.make("fieldEditor", "nsedona:ProvPermissionsFE"));

  /**
   * Get the <code>provisioning</code> property.
   * Bit mask of provisioning permissions.
   */
  public final int getProvisioning() { return getInt(provisioning); }

  /**
   * Set the <code>provisioning</code> property.
   * Bit mask of provisioning permissions.
   */
  public final void setProvisioning(int v) { setInt(provisioning, v, null); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

  /**
   * tridium.sedonanet.user.BSedonaRole BSedonaRole.TYPE
   * @return Type
   */
  public final Type getType() { return TYPE; }

  /**
   * BSedonaRole static type variable.
   */
  public static final Type TYPE = Sys.loadType(BSedonaRole.class);

//////////////////////////////////////////////////////////////////
// merge
//////////////////////////////////////////////////////////////////

  /**
   * Merge roles together, creating one that has permissions of
   * both merged
   */
  public static final BSedonaRole merge(BSedonaRole left, BSedonaRole right)
  {
    // Builds a new, unparented role; neither argument is changed. Both arguments must be non-null.
    // The result is not running, so setting its masks fires no event.
    BSedonaRole output = new BSedonaRole();
    // Bitwise OR gives the union of the group permission bits, for example 0x05 | 0x03 = 0x07. A
    // bit set in either role is set in the result.
    output.setPermissions(left.getPermissions() | right.getPermissions());
    // Provisioning bits are combined on their own in the same way and are never mixed with the
    // group permission mask.
    output.setProvisioning(left.getProvisioning() | right.getProvisioning());
    return output;
  }
  
//////////////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////////////

  /**
   * Convenience method which returns getName()
   *
   * @return String
   */
  public final String getRoleName() { return getName(); }
  
  /** 
   * Convenience method for getParent() cast to BSedonaRoleService.
   * <b>NOTE: this method is available at run-time only.</b>
   * 
   * @return BSedonaRoleService
   */
  public final BSedonaRoleService getRoleService() { return (BSedonaRoleService)getParent(); }  
    
//////////////////////////////////////////////////////////////////
// Lifecycle Methods
//////////////////////////////////////////////////////////////////
  
  /** 
   * Fire a modified event on the role service when a frozen property changes.
   * @see com.tridium.sedonanet.user.BSedonaRoleService   
   */
  public final void changed(Property p, Context c)
  {
    // The base handling runs first. The guard means an unmounted or stopped role, such as one
    // returned by merge, never reaches getRoleService.
    super.changed(p, c);
    if (!isRunning()) return;
    // Only frozen properties, permissions and provisioning, produce a modified event. Changes to
    // dynamic slots added to a role are not reported.
    if (p.isFrozen())
      getRoleService().fireRoleEvent(BUserEvent.makeModified(this));
  }
  
//////////////////////////////////////////////////////////////////
// Legal Children
//////////////////////////////////////////////////////////////////
  
  /** 
   * BSedonaRole may only be added under a BSedonaRoleService   
   */
  public final boolean isParentLegal(BComponent parent)
  {
    // Both the base rule and the type rule must pass, so a role cannot be placed anywhere except
    // directly in a role service.
    return super.isParentLegal(parent) && parent instanceof BSedonaRoleService;
  }
  
  /** 
   * Get the icon for this object.
   */
  public final BIcon getIcon() { return Icon; }
  

  /** Icon for roles. */
  public static final BIcon Icon = BIcon.std("keys.png");    
}
