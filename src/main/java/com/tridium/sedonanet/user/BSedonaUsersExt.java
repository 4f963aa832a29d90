package com.tridium.sedonanet.user;

import com.tridium.util.backport.Arrays;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.baja.driver.BDeviceExt;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIMixIn;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.BNameMap;
import javax.baja.util.TextUtil;

/**
 * Device extension that maintains the Sedona users of a BSedonaBaseDevice.
 * The asynchronous syncTask writes the Sedona application user configuration built from
 * the BSedonaUsers and BSedonaRoles.
 *
 */
public final class BSedonaUsersExt
  extends BDeviceExt
  implements BIMixIn
{
  /**
   *
   * // status
   * public status status { cl=baja:Status }
   * public final BStatus getStatus();
   * public final void setStatus(BStatus);
   *
   */
  public static final Property status =
    newProperty(Flags.READONLY | Flags.TRANSIENT,
                BStatus.stale,
                null);

  public final BStatus getStatus()          { return (BStatus)get(status); }
  public final void setStatus(BStatus v)    { set(status, v, null); }


  /**
   *
   * // faultCause
   * public faultCause faultCause { cl=baja:String }
   * public final String getFaultCause();
   * public final void setFaultCause(String);
   *
   */
  public static final Property faultCause =
    newProperty(Flags.READONLY | Flags.TRANSIENT,
                "",
                BFacets.make(BFacets.FIELD_WIDTH, 55));

  public final String getFaultCause()           { return getString(faultCause); }
  public final void setFaultCause(String v)     { setString(faultCause, v, null); }


  /**
   *
   * // enabled
   * public enabled enabled { cl=baja:boolean }
   * public final boolean getEnabled();
   * public final void setEnabled(boolean);
   *
   */
  public static final Property enabled =
    newProperty(0,
                true,
                null);

  public final boolean getEnabled()         { return getBoolean(enabled); }
  public final void setEnabled(boolean v)   { setBoolean(enabled, v, null); }


  /**
   *
   * // userMap
   * public userMap userMap { cl=baja:NameMap }
   * public final BNameMap getUserMap();
   * public final void setUserMap(BNameMap);
   *
   */
  public static final Property userMap =
    newProperty(Flags.READONLY | Flags.HIDDEN,
                BNameMap.DEFAULT,
                null);

  public final BNameMap getUserMap()        { return (BNameMap)get(userMap); }
  public final void setUserMap(BNameMap v)  { set(userMap, v, null); }


  /**
   *
   * // syncTask
   * public syncTask syncTask { cl=sedonanet:UserSyncTask }
   * public final BUserSyncTask getSyncTask();
   * public final void setSyncTask(BUserSyncTask);
   *
   */
  public static final Property syncTask =
    newProperty(0,
                new BUserSyncTask(),
                null);

  public final BUserSyncTask getSyncTask()          { return (BUserSyncTask)get(syncTask); }
  public final void setSyncTask(BUserSyncTask v)    { set(syncTask, v, null); }


  /**
   *
   * // handleUserEvent
   * public handleUserEvent(UserEvent event)
   *
   */
  public static final Action handleUserEvent =
    newAction(Flags.HIDDEN, new BUserEvent(), null);

  public final void handleUserEvent(BUserEvent v)  { invoke(handleUserEvent, v, null); }


  /**
   *
   * // handleRoleEvent
   * public handleRoleEvent(UserEvent event)
   *
   */
  public static final Action handleRoleEvent =
    newAction(Flags.HIDDEN, new BUserEvent(), null);

  public final void handleRoleEvent(BUserEvent v)  { invoke(handleRoleEvent, v, null); }


//////////////////////////////////////////////////////////////////
// Type overrides
//////////////////////////////////////////////////////////////////

/**
 * Return type for this instance.
 */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaUsersExt.class);

  public String getDisplayNameInParent(Context cx) {return "Sedona Users";}

  public BIcon getIcon() { return Icon; }
  private static final BIcon Icon = BIcon.std("user.png");


//////////////////////////////////////////////////////////////////
// API
//////////////////////////////////////////////////////////////////

  public final String[]     getUsernames()                { return getUserMap().list(); }
  /**
   * Roles are stored as one comma-joined string per user, e.g. "admin,op" gives {admin, op}.
   * Returns null for a user with no entry, otherwise a new mutable set the caller may change
   * freely.
   */
  public final Set          getRoles(String username)     {
     BFormat f = getUserMap().get(username);
     if (f == null) return null;
     String[] roles = TextUtil.split(f.getFormat(), ',');
     return new HashSet(Arrays.asList(roles));
  }
  public final Map          userToRoles()                 {
     HashMap map = new HashMap();
     String[] usernames = getUsernames();
     for(int i=0; i<usernames.length; ++i)
        map.put(usernames[i], getRoles(usernames[i]));
     return map;
  }
  /**
   * Rebuilds from an empty map, so any user not in m is dropped. A user with an empty role set is
   * skipped, because the map never holds a user without roles.
   */
  public final void         setUserMap(Map m) {
     BNameMap nm = BNameMap.DEFAULT;
     Iterator keys = m.keySet().iterator();
     while (keys.hasNext()) {
        String name = (String)keys.next();
        Set roles = (Set)m.get(name);
        if (roles.isEmpty()) continue;
        nm = BNameMap.make(nm, name,
           TextUtil.join((String[])roles.toArray(
              new String[roles.size()]),',')
           );
     }
     setUserMap(nm);
  }
  /**
   * An empty set removes the user from the map instead of storing an empty role string.
   */
  public final void         setRoles(String username, Set roles) {
     if(roles == null) throw new NullPointerException("roles is null");
     BNameMap nm = getUserMap();
     if (roles.isEmpty())
        nm = BNameMap.remove(nm, username);
     else {
        nm = BNameMap.make(nm, username,
           TextUtil.join((String[])roles.toArray(
              new String[roles.size()]),',')
           );
     }
     setUserMap(nm);
  }

  /**
   * Handle user events indicated by the event tags.
   */
  public final void doHandleUserEvent(BUserEvent event)
  {
    // Added events and unknown ids leave the map untouched.
    if (BUserEvent.Removed == event.getId())
    {
      setUserMap(BNameMap.remove(getUserMap(), event.getN()));
    }
    else if (BUserEvent.Renamed == event.getId())
    {
      BNameMap nm = getUserMap();
      BFormat oldRoles = nm.get(event.getOldName());
      // Only a user that already had roles is carried over to the new name; the roles string moves
      // unchanged.
      if (oldRoles != null)
      {
        nm = BNameMap.remove(nm, event.getOldName());
        nm = BNameMap.make(nm, event.getN(), oldRoles);
        setUserMap(nm);
      }
    }
    else if (BUserEvent.Modified == event.getId())
      getSyncTask().schedule();
  }

  /**
   * Handle role events indicated by the event tags.
   */
  public final void doHandleRoleEvent(BUserEvent event)
  {
    // A newly added role needs no change to the user map.
    if (event.getId() == BUserEvent.Added) return;

    String roleName = event.getN();
    String[] usernames = getUsernames();
    for(int i=0; i<usernames.length; ++i)
    {
      // Never null here, since every name in usernames has a map entry.
      Set roles = getRoles(usernames[i]);
      if (roles.contains(roleName))
      {
        if (BUserEvent.Removed == event.getId())
        {
          // Removing the last role empties the set, and setRoles then drops the user from the map.
          roles.remove(roleName);
          setRoles(usernames[i], roles);
        }
        else if (BUserEvent.Modified == event.getId())
        {
          // One sync covers every user, so the loop stops at the first user holding the role.
          getSyncTask().schedule();
          return;
        }
      }
      else if (BUserEvent.Renamed == event.getId())
      {
        // roleName is the new name; the old name is looked up and swapped for it in each user's
        // set.
        if (roles.contains(event.getOldName()))
        {
          roles.remove(event.getOldName());
          roles.add(roleName);
          setRoles(usernames[i], roles);
        }
      }
    }
  }


//////////////////////////////////////////////////////////////////
// Lifecycle
//////////////////////////////////////////////////////////////////

  /**
   * Started called to update the ext status and link to users and roles services.
   */
  public void started() throws Exception
  {
    super.started();
    // Linking and status updates are skipped until the component is running.
    if (!isRunning())  return;

    updateStatus();
    linkToServices();
  }

  /**
   * Stopped called to update the ext status and unlink from users and roles services.
   */
  public void stopped() throws Exception
  {
    super.stopped();
    if (!isRunning())  return;

    updateStatus();
    unlinkFromServices();
  }

  /**
   * Changed called on property changes to update the ext status and execute the sync task.
   */
  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (!isRunning())  return;

    // Status changes are handled separately so that entering an operational state runs the sync at
    // once.
    if (enabled == p)
    {
      updateStatus();
    }
    else
    if (status == p)
    {
      // run the sync task as soon as the ext becomes operational
      if (becameOperational())
        getSyncTask().execute();

      // capture the current status for the next check
      prevStatus = getStatus();
    }
    else
    if (userMap == p)
    {
      // Any change to the map schedules a sync rather than running it immediately.
      getSyncTask().schedule();
    }
  }

  /**
   * Link to the users and roles services. Creates the dynamic link properties from the
   * services' event topics to the event handler actions.
   */
  private final void linkToServices()
  {
    BSedonaUserManagementService us = getManagementService();
    if (us == null) return;

    // The link property is only created when absent, so restarting does not add a second link.
    if (get(UserServiceLink) == null)
       linkTo(UserServiceLink,
              us.getUserService(),
              BSedonaUserService.userEvent,
              handleUserEvent);

    if (get(RoleServiceLink) == null)
       linkTo(RoleServiceLink,
              us.getRoleService(),
              BSedonaRoleService.roleEvent,
              handleRoleEvent);
  }

  /**
   * Unlink to the users and roles services.
   */
  private final void unlinkFromServices()
  {
    Property prop;
    if ((prop = getProperty(UserServiceLink)) != null)
       remove(prop);
    if ((prop = getProperty(RoleServiceLink)) != null)
       remove(prop);
  }

  /**
   * Update the extension status based on the management service and device status.
   */
  public void updateStatus()
  {
    super.updateStatus();
    // Clears stale first; each branch below then sets disabled or down on top of it.
    setStatus(BStatus.makeStale(getStatus(), false));

    BSedonaUserManagementService mgmtService = getManagementService();
    if (mgmtService == null)
    {
      // A missing or faulted management service marks the extension disabled, not fault. The
      // reason goes in faultCause.
      setStatus(BStatus.makeDisabled(getStatus(), true));
      setFaultCause("Sedona user management service not found");
      return;
    }

    if (mgmtService.getStatus().isFault())
    {
      setStatus(BStatus.makeDisabled(getStatus(), true));
      setFaultCause("Sedona user management service is in fault");
      return;
    }

    // Disabled follows the device or the enabled flag; down follows the device only.
    BStatus ds = getDevice().getStatus();
    BStatus userStatus = BStatus.makeDisabled(
      getStatus(), ds.isDisabled() || !getEnabled());
    userStatus = BStatus.makeDown(userStatus, ds.isDown());
    setStatus(userStatus);
    setFaultCause("");
  }

  public boolean isOperational()
  {
    return isOperational(getStatus());
  }

  /**
   * Only disabled, down or fault count. A stale status alone is still operational.
   */
  private final boolean isOperational(BStatus status)
  {
    boolean retval = true;
    if (status.isDisabled()   ||
        status.isDown()       ||
        status.isFault())      retval = false;
    return retval;
  }

  private final boolean becameOperational()
  {
    boolean retval = false;
    // True only on a transition from not operational to operational, never while staying
    // operational.
    if (!isOperational(prevStatus) &&
         isOperational(getStatus())) retval = true;
    return retval;
  }

  public final BSedonaUserManagementService getManagementService()
  {
    // Returns null when the service is not registered, so every caller must check for null.
    try { return (BSedonaUserManagementService)Sys.getService(BSedonaUserManagementService.TYPE); }
    catch(ServiceNotFoundException e) { return null; }
  }


//////////////////////////////////////////////////////////////////
// Private
//////////////////////////////////////////////////////////////////

  /**
   * The previous status is used to determine if a change from an inoperational status to
   * an operational state has occurred.
   */
  private BStatus prevStatus = BStatus.ok;
  private static final String UserServiceLink = "userServiceLink";
  private static final String RoleServiceLink = "roleServiceLink";

}
