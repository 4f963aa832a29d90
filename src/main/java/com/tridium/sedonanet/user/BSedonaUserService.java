package com.tridium.sedonanet.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIService;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.IllegalNameException;
import javax.baja.sys.NoSuchSlotException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

import sedona.Component;

/**
 * BSedonaUserService.
 */
public final class BSedonaUserService
  extends BComponent
  implements BIService
{

//////////////////////////////////////////////////////////////////
// Topic
//////////////////////////////////////////////////////////////////
   
  /**
   * Slot for the <code>userEvent</code> topic.
   * Listen to the userEvent.
   * @see #fireUserEvent
   */
  public static final Topic userEvent = newTopic(0, null);
  
  /**
   * Fire a userEvent.
   * @see #userEvent
   */
  public final void fireUserEvent(BUserEvent event) { fire(userEvent, event, null); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
  
  /**
   * tridium.sedonanet.user.BSedonaUserService BSedonaUserService.TYPE
   * @return Type
   */
  public final Type getType() { return TYPE; }

  /**
   * BSedonaUserService static type variable.
   */
  public static final Type TYPE = Sys.loadType(BSedonaUserService.class);

//////////////////////////////////////////////////////////////////
// Methods
//////////////////////////////////////////////////////////////////

  /**
   * Get a BSedonaUser by name, returning null if non existant
   * 
   * @param name
   * @return BSedonaUser
   */
  public final BSedonaUser getSedonaUser(String name)
  { try { return (BSedonaUser)get(name); } catch(NoSuchSlotException e) { return null; }  }

  /**
   * List all BSedonaUser objects contained in this service.
   * 
   * @return BSedonaUser[]
   */
  public final BSedonaUser[] list() { return (BSedonaUser[])getChildren(BSedonaUser.class); }
    
  /**
   * Service started.
   */
  public final void serviceStarted()  throws Exception {}

  /**
   * Service stopped.
   */
  public final void serviceStopped()  throws Exception {}


  /**
   * Get the service types.
   */
  public final Type[] getServiceTypes() { return new Type[] { TYPE }; }
  
///////////////////////////////////////////////////////////////
// Names
///////////////////////////////////////////////////////////////

  
  /**
   * Name must be verified before slot can be renamed
   */
  public final void checkRename(Property p, String newName, Context cx)
  {
    // Only slots whose value is a BSedonaUser get the Sedona name check. It runs before the base
    // check, so a name Baja would accept can still be rejected here. Other slots get only the base
    // check.
    if (p.getType().is(BSedonaUser.TYPE)) checkSedonaName(newName);
    super.checkRename(p, newName, cx);
  }


  /**
   * Name must be verified before slot can be added
   */
  public final void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    // This is the add-time counterpart of checkRename. Values that are not users skip the Sedona
    // check and get only the base check.
    if (value instanceof BSedonaUser) checkSedonaName(name);
    super.checkAdd(name, value, flags, facets, cx);
  } 

  /**
   * Check that the name is a legal Sedona name.
   *
   * @throws IllegalNameException
   */
  private final void checkSedonaName(String name) throws IllegalNameException
  {
    try
    {
      // Any exception thrown here, whatever its type, is caught below.
      Component.assertName(name);
    }
    catch (Exception e)
    {
      // The failure is rewrapped as Baja's IllegalNameException, with the name as argument and the
      // original exception as cause. Callers of checkAdd and checkRename then see one exception
      // type for both kinds of failure.
      throw new IllegalNameException("baja", "IllegalNameException", new Object[] { name }, e);
    }
  }  
  
//////////////////////////////////////////////////////////////////
// Lifecycle Methods
//////////////////////////////////////////////////////////////////
  
  /** 
   * BSedonaUserService may only be added under a BSedonaUserManagementService  
   */
  public final boolean isParentLegal(BComponent parent)
  {
    // Unlike BSedonaRoleService, super.isParentLegal is not consulted, so only the parent's type
    // decides.
    return parent instanceof BSedonaUserManagementService;
  }
  
  /** 
   * Only BSedonaUser children may be added under BSedonaUserService
   */
  public final boolean isChildLegal(BComponent child)
  {
    // super.isChildLegal is not consulted here either. The casts in added and renamed rely on
    // every child being a BSedonaUser.
    return child instanceof BSedonaUser;
  }

  /** 
   * Fire an added event for the new user.
   */
  public final void added(Property p, Context c)
  {
    // The base handling runs first. Adds made while the service is not running, such as during
    // load, fire no event.
    super.added(p, c);   
    if (!isRunning()) return;
    fireUserEvent(BUserEvent.makeAdded((BSedonaUser)get(p)));
  }
  
  /** 
   * Fire a removed event for the old user.
   */
  public final void removed(Property p, BValue oldValue, Context c)
  {
    // The detached user and the property's name are passed, because the slot no longer holds the
    // user.
    super.removed(p, oldValue, c);   
    if (!isRunning()) return;
    fireUserEvent(BUserEvent.makeRemoved((BSedonaUser)oldValue, p.getName()));   
  }

  /** 
   * Fire a renamed event for the user.
   */
  public final void renamed(Property p, String oldName, Context c)
  {
    // get(p) returns the user under its new name, and oldName lets listeners match it.
    super.renamed(p, oldName, c); 
    if (!isRunning()) return;
    fireUserEvent(BUserEvent.makeRenamed((BSedonaUser)get(p), oldName));    
  }

  /**
   * Get the icon for this object.
   */
  public final BIcon getIcon() { return Icon; }

  /** Icon for the user service. */
  private static final BIcon Icon = BIcon.std("user.png");

}
