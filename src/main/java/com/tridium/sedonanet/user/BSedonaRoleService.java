package com.tridium.sedonanet.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.NoSuchSlotException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * BSedonaRoleService.
 */
public final class BSedonaRoleService
  extends BComponent
  implements BIService
{

//////////////////////////////////////////////////////////////////
// Topic
//////////////////////////////////////////////////////////////////
   
  /**
   * Slot for the <code>roleEvent</code> topic.
   * Listen to the roleEvent.
   * @see #fireRoleEvent
   */
  public static final Topic roleEvent = newTopic(0, null);
  
  /**
   * Fire a roleEvent.
   * @see #roleEvent
   */
  public final void fireRoleEvent(BUserEvent event) { fire(roleEvent, event, null); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
  
  /**
   * tridium.sedonanet.user.BSedonaRoleService BSedonaRoleService.TYPE
   * @return Type
   */
  public final Type getType() { return TYPE; }

  /**
   * BSedonaRoleService static type variable.
   */
  public static final Type TYPE = Sys.loadType(BSedonaRoleService.class);

//////////////////////////////////////////////////////////////////
// Methods
//////////////////////////////////////////////////////////////////

  /**
   * Get a BSedonaRole by name, returning null if non existant
   * 
   * @param name
   * @return BSedonaRole
   */
  public final BSedonaRole getSedonaRole(String name)
  { try { return (BSedonaRole)get(name); } catch(NoSuchSlotException e) { return null; }  }

  /**
   * List all BSedonaRole objects contained in this service.
   * 
   * @return BSedonaRole[]
   */
  public final BSedonaRole[] list() { return (BSedonaRole[])getChildren(BSedonaRole.class); }
    
  /**
   * Get the service types.
   */
  public final Type[] getServiceTypes() { return new Type[] { TYPE }; }

  /**
   * Service started.
   */
  public final void serviceStarted()  throws Exception {}

  /**
   * Service stopped.
   */
  public final void serviceStopped()  throws Exception {}

//////////////////////////////////////////////////////////////////
// Lifecycle Methods
//////////////////////////////////////////////////////////////////

  /**
   * BSedonaRoleService may only be added under a BSedonaUserManagementService.
   */
  public final boolean isParentLegal(BComponent parent)
  {
    // Both the base rule and this type rule must pass. BSedonaRole.getRoleService depends on the
    // matching rule on the role side.
    return super.isParentLegal(parent) && parent instanceof BSedonaUserManagementService;
  }

  /**
   * Only BSedonaRole children may be added under BSedonaRoleService.
   */
  public final boolean isChildLegal(BComponent child)
  {
    // The casts in added and renamed depend on this rule, because every dynamic child here must be
    // a BSedonaRole.
    return super.isChildLegal(child) && child instanceof BSedonaRole;
  }


  /**
   * Fire an added event for the new role.
   */
  public final void added(Property p, Context c)
  {
    // The base handling runs first. Adds made while the service is not running, such as during
    // load, fire no event.
    super.added(p, c);
    if (!isRunning()) return;
    // get(p) returns the role now held in the new slot.
    fireRoleEvent(BUserEvent.makeAdded((BSedonaRole)get(p)));
  }

  /**
   * Fire a removed event for the old role.
   */
  public final void removed(Property p, BValue oldValue, Context c)
  {
    super.removed(p, oldValue, c);   
    if (!isRunning()) return;
    // The slot no longer holds the role, so the detached value and the property's name are passed
    // to the event instead.
    fireRoleEvent(BUserEvent.makeRemoved((BSedonaRole)oldValue, p.getName()));
  }

  /**
   * Fire a renamed event for the role.
   */
  public final void renamed(Property p, String oldName, Context c)
  { 
    super.renamed(p, oldName, c);
    if (!isRunning()) return;
    // get(p) returns the role under its new name. The old name is passed so listeners can match
    // the role to what they saw before.
    fireRoleEvent(BUserEvent.makeRenamed((BSedonaRole)get(p), oldName));
  }

  /** 
   * Get the icon for this object.
   */
  public final BIcon getIcon() { return Icon; }

  /** Icon for the role service. */
  private static final BIcon Icon = BIcon.std("keys.png");


}
