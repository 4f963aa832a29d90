package com.tridium.sedonanet.user;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSedonaUserManagementService is the container for the Sedona user
 * and role services.
 */
public final class BSedonaUserManagementService
  extends BComponent
  implements BIService
{

//////////////////////////////////////////////////////////////////
// Properties
//////////////////////////////////////////////////////////////////  
  
  
  /**
   * Slot for the <code>status</code> property.
   * status of the service
   * @see #getStatus
   * @see #setStatus
   */
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  
  /**
   * Get the <code>status</code> property.
   * status of the service
   * @see #status
   */
  public final BStatus getStatus() { return (BStatus)get(status); }

  /**
   * Set the <code>status</code> property.
   * status of the service
   * @see #status
   */
  public final void setStatus(BStatus v) { set(status, v, null); }  
  
  /**
   * Slot for the <code>faultCause</code> property.
   * cause of the status down
   * @see #getFaultCause
   * @see #setFaultCause
   */
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  
  /**
   * Get the <code>faultCause</code> property.
   * cause of the status down
   * @see #faultCause
   */
  public final String getFaultCause() { return getString(faultCause); }

  /**
   * Set the <code>faultCause</code> property.
   * cause of the status down
   * @see #faultCause
   */
  public final void setFaultCause(String v) { setString(faultCause, v, null); }   
 

  /**
   * Slot for the <code>userService</code> property.
   * User Service.
   * @see #getUserService
   * @see #setUserService
   */
  public static final Property userService = newProperty(0, new BSedonaUserService(), null);
  
  /**
   * Get the <code>userService</code> property.
   * User Service.
   * @see #userService
   */
  public final BSedonaUserService getUserService() { return (BSedonaUserService)get(userService); }

  /**
   * Set the <code>userService</code> property.
   * User Service.
   * @see #userService
   */
  public final void setUserService(BSedonaUserService v) { set(userService, v, null); }
  
  
  /**
   * Slot for the <code>roleService</code> property.
   * Role Service.
   * @see #getRoleService
   * @see #setRoleService
   */
  public static final Property roleService = newProperty(0, new BSedonaRoleService(), null);
  
  /**
   * Get the <code>roleService</code> property.
   * Role Service.
   * @see #roleService
   */
  public final BSedonaRoleService getRoleService() { return (BSedonaRoleService)get(roleService); }

  /**
   * Set the <code>roleService</code> property.
   * Role Service.
   * @see #roleService
   */
  public final void setRoleService(BSedonaRoleService v) { set(roleService, v, null); }  
  
  /**
   * Slot for the <code>worker</code> property.
   * Worker.
   * @see #getWorker
   * @see #setWorker
   */
  public static final Property worker = newProperty(Flags.HIDDEN, new BSedonaUserWorker(), null);
  
  /**
   * Get the <code>worker</code> property.
   * Worker.
   * @see #worker
   */
  public final BSedonaUserWorker getWorker() { return (BSedonaUserWorker)get(worker); }

  /**
   * Set the <code>worker</code> property.
   * Worker.
   * @see #worker
   */
  public final void setWorker(BSedonaUserWorker v) { set(worker, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  /**
   * The user and role services are frozen slots of this container, and their isParentLegal rules
   * accept only this type. status and faultCause are TRANSIENT and READONLY, so they are not saved
   * and start as ok and empty on each load.
   */
  public static final Type TYPE = Sys.loadType(BSedonaUserManagementService.class);
  
////////////////////////////////////////////////////////////////
// Service
//////////////////////////////////////////////////////////////////

  public final Type[] getServiceTypes() { return new Type[] { TYPE }; }

  /**
   * Enable the Sedona users mix-in in the component space
   */
  public final void serviceStarted()  throws Exception
  { 
    // Runs only once the service is started in a component space. Nothing in serviceStopped undoes
    // this, so the mix-in stays enabled after a stop.
    getComponentSpace().enableMixIn(BSedonaUsersExt.TYPE);
  }
  
  /**
   * Stopped
   */
  public final void serviceStopped()  throws Exception { }

////////////////////////////////////////////////////////////////  
// Icon
//////////////////////////////////////////////////////////////////

  /** 
   * Get the icon for this object.
   */
  public final BIcon getIcon() { return Icon; }

  /** Icon for the user management service. */
  private static final BIcon Icon = BIcon.make(BIcon.std("user.png"), BIcon.std("badges/sedona.png"));

}
