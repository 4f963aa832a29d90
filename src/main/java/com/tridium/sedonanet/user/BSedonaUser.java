package com.tridium.sedonanet.user;

import javax.baja.security.BPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSedonaUser is a user in the BSedonaUserService.
 * It does not extend BUser or Baja user, but rather has its own
 * rudimentary password property.
 */
public final class BSedonaUser
  extends BComponent
{

  /**
   * Slot for the <code>password</code> property.
   * password used for basic authentication
   * @see #getPassword
   * @see #setPassword
   */
  public static final Property password = newProperty(0, BPassword.DEFAULT,
    BFacets.make("fieldEditor", "wbutil:ConfirmPasswordFE"));
  
  /**
   * Get the <code>password</code> property.
   * password used for basic authentication
   * @see #password
   */
  public final BPassword getPassword() { return (BPassword)get(password); }

  /**
   * Set the <code>password</code> property.
   * password used for basic authentication
   * @see #password
   */
  public final void setPassword(BPassword v) { set(password, v, null); }
 
//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
  
  /**
   * tridium.sedonanet.user.BSedonaUser BSedonaUser.TYPE
   * @return Type
   */
  public final Type getType() { return TYPE; }

  /**
   * BSedonaUser static type variable.
   */
  public static final Type TYPE = Sys.loadType(BSedonaUser.class);


//////////////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////////////  
  
  /**
   * Convenience for get name
   *
   * @return String username
   */
  public final String getUsername() { return getName(); }
  
  /** 
   * Convenience method for getParent() cast to BSedonaUserService.
   * <b>NOTE: this method is available at run-time only.</b>
   * 
   * @return BSedonaUserService
   */
  public final BSedonaUserService getUserService() { return (BSedonaUserService)getParent(); }   

//////////////////////////////////////////////////////////////////
// Lifecycle Methods
//////////////////////////////////////////////////////////////////
  
  /** 
   * Fire a modified event on the user service on any property change.
   * @see com.tridium.sedonanet.user.BSedonaUserService   
   */
  public final void changed(Property p, Context c)
  {
    // Unlike BSedonaRole, every property change fires a modified event, including a password
    // change and changes to dynamic slots.
    super.changed(p, c);
    // An unmounted or stopped user returns here, so getUserService is never called on a user that
    // has no parent.
    if (!isRunning()) return;
    getUserService().fireUserEvent(BUserEvent.makeModified(this));
  }  
  
//////////////////////////////////////////////////////////////////
// Legal Children
//////////////////////////////////////////////////////////////////
  
  /** 
   * BSedonaUser may only be added under a BSedonaUserService  
   */
  public final boolean isParentLegal(BComponent parent)
  {
    // Both the base rule and the type rule must pass. getUserService casts the parent on the
    // strength of this rule.
    return super.isParentLegal(parent) && parent instanceof BSedonaUserService;
  }
  
  /** 
   * Get the icon for this object.
   */
  public final BIcon getIcon() { return Icon; }
  

  /** Icon for users. */
  public static final BIcon Icon = BIcon.std("user.png");  
}
