/*
 * Pushes the station's Sedona user configuration to a device over a Sox platform session. Execute
 * requests are queued on the management service's worker. doExecution then checks that the parent
 * ext is operational, lets init open the session and read the schema, and lets sync reconcile the
 * device's sys::UserService children with the ext's user map before saving the app. The fields
 * deviceSuperUser, session, c and schema hold state for a single run, and cleanup resets them in a
 * finally block.
 */
package com.tridium.sedonanet.user;

import com.tridium.nsedona.sox.SoxPlatformSession;
import com.tridium.sedonanet.driver.BISedonaDevice;
import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.util.BRetryableAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BNameMap;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

import sedona.Schema;
import sedona.Slot;
import sedona.offline.OfflineComponent;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.sox.SoxException;

/**
 * BUserSyncTask is the task which writes the configured Sedona users to the
 * device's user service.
 *
 */
public final class
BUserSyncTask extends BRetryableAction
{

//////////////////////////////////////////////////////////////////
// Type overrides
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserSyncTask.class);

  /**
   * Only the execute action is redirected to the management service's worker; every other action
   * uses the default posting.
   */
  public IFuture post(Action a, BValue arg, Context cx)
  {
    if (execute == a)
    {
      return getExt().getManagementService().getWorker().postAsync(new Invocation(this, a, arg, cx));
    }
    return super.post(a, arg, cx);
  }

  protected void doExecution() throws Exception
  {
    // Fails before any session is opened, and the ext's current status goes into the message.
    if (!getExt().isOperational())
      throw new Exception("The Sedona users extension is not operational: " +
                          getExt().getStatus());
    try
    {
      // init must run first because sync uses the client and schema it sets. saveApp runs only if
      // every write in sync succeeded.
      this.init();
      this.sync();
      session.saveApp();
    }
    finally { this.cleanup(); }
  }

  private void init() throws Exception
  {
    BSedonaUsersExt ext = getExt();

    // the device super user is never managed through the user map
    deviceSuperUser = ((BSedonaBaseDevice)ext.getDevice()
                                     ).getCredentials().getUsername();
    // Drops the super user from the map. Changing the map makes the ext's changed callback
    // schedule another sync.
    BNameMap nm = ext.getUserMap();
    if (nm.get(deviceSuperUser) != null)
       ext.setUserMap(BNameMap.remove(nm, deviceSuperUser));
    users = getExt().getManagementService().getUserService();
    roles = getExt().getManagementService().getRoleService();

    try
    {
      // Opening the session doubles as a ping: success marks the device ping as ok. A SoxException
      // marks a ping failure and is rethrown.
      session = this.getSoxSession();
      ext.getDevice().pingOk();

    }
    catch(SoxException e) { ext.getDevice().pingFail(e.getMessage()); throw e; }
    c       = session.client;
    schema  = c.readSchema();
  }

  private void sync() throws Exception
  {
    // read the sys::User db
    sedona.Type userT = schema.type("sys::User");
    // Loads the first UserService component the device reports and uses its children as the
    // existing user database.
    SoxComponent uservice = c.load(c.queryService(schema.type("sys::UserService"))[0]);
    SoxComponent[] users = uservice.children();
    HashMap userdb = new HashMap();
    // Keyed by component name; matched entries are removed below, so whatever is left afterwards
    // is deleted from the device.
    for(int i=0; i<users.length; ++i) userdb.put(users[i].name(), users[i]);

    // now set the db with the the BSedonaUsers and remove from the loaded db
    // barring the deviceSuperUser
    String[] usernames = getExt().getUsernames();
    for(int i=0; i<usernames.length; ++i)
    {
      String uname = usernames[i];
      // Guards against overwriting the device's own login account. init has already removed it
      // from the map, so reaching this point means the map changed during the run.
      if (uname.equals(deviceSuperUser))
        throw new IllegalStateException("cannot sync device super user: " + deviceSuperUser);
      sedona.Component user = getUserPrototype(
         userT, uname, getExt().getRoles(uname));

      // set all the config properties from the user->role mapping
      Slot[] props = userT.configProps();

      SoxComponent exist = (SoxComponent)userdb.get(uname);
      if (exist != null)
      {
        // An existing user has every config property overwritten, whether or not it differs.
        for(int j=0; j<props.length; ++j)
              c.write(exist, props[j], user.get(props[j]));
        userdb.remove(uname);
      }
      else // add if not found in the db loaded
      {
        // New users get their values in the same configProps order that the add call expects.
        sedona.Value[] a = new sedona.Value[props.length];
        for (int z=0; z<props.length; ++z)
           a[z] = user.get(props[z]);
        c.add(uservice, userT, uname, a);
      }
    }

    // remove users from db not found in the user set
    Iterator iter = userdb.values().iterator();
    while(iter.hasNext())
    {
      SoxComponent sc = (SoxComponent)iter.next();
      // The super user stays on the device even though it is absent from the user map.
      if (sc.name().equals(deviceSuperUser)) continue;
      else c.delete(sc);
    }
  }

  /**
   * get an offline Sedona user component prototyped from the permissions of the
   * set of roles associated to the Sedona user.
   */
  private sedona.Component getUserPrototype(
    sedona.Type userT, String uname, Set roleNames) throws Exception
  {
    BSedonaUser beUser = users.getSedonaUser(uname);
    if (beUser == null)
      throw new Exception("user: "+uname+" not in user service");

    // Starts from an empty role and folds each named role into it with merge. The result supplies
    // the user's perm and prov values.
    BSedonaRole beRole = new BSedonaRole();
    Iterator iter = roleNames.iterator();
    while(iter.hasNext())
    {
      String cname = (String)iter.next();
      BSedonaRole tmp = roles.getSedonaRole(cname);
      if (tmp == null)
        throw new Exception("role: "+cname+" not in the Sedona roles service");
      beRole = BSedonaRole.merge(beRole, tmp);
    }

    OfflineComponent user = new OfflineComponent(userT);
    // The credential bytes are derived from the username together with the station-side password.
    user.set("cred", new sedona.Buf(
      sedona.util.UserUtil.credentials(uname, beUser.getPassword().getString())));
    user.set("perm", sedona.Int.make(beRole.getPermissions()));
    user.set("prov", sedona.Byte.make(beRole.getProvisioning()));

    return user;
  }

  private void cleanup()
  {
    deviceSuperUser = null;
    c = null;
    schema = null;
    // session is null if opening it failed in init, so close is skipped.
    if (session != null)
    {
      session.close();
    }
  }

  private BSedonaUsersExt getExt()
  {
    return (BSedonaUsersExt)getParent();
  }

  private SoxPlatformSession getSoxSession() throws Exception
  {
    BISedonaDevice ip = ((BISedonaDevice)getExt().getDevice());
    return (SoxPlatformSession)ip.openPlatformSession(null);
  }

  public boolean isParentLegal(BComponent c)
  {
    boolean retval = false;
    // The parent must be a BSedonaUsersExt because getExt casts getParent to that type.
    if (super.isParentLegal(c))
      if (c instanceof BSedonaUsersExt) retval = true;
    return retval;
  }

  public BIcon getIcon() { return Icon; }
  private static final BIcon Icon = BIcon.std("sync.png");

//////////////////////////////////////////////////////////////////
// Defaults
//////////////////////////////////////////////////////////////////

  public BUserSyncTask()
  {
    // Sets a default delay of five seconds and hides the delay and retry interval from the
    // property sheet.
    this.setDelay(BRelTime.makeSeconds(5));

    // hide the delay and retry interval properties
    this.setFlags(delay,
       getFlags(delay) | Flags.HIDDEN);
    this.setFlags(retryInterval,
       getFlags(retryInterval) | Flags.HIDDEN);
  }

//////////////////////////////////////////////////////////////////
// Private
//////////////////////////////////////////////////////////////////

  private String deviceSuperUser;
  private SoxPlatformSession session;
  private SoxClient c;
  private Schema    schema;
  private BSedonaUserService users;
  private BSedonaRoleService roles;
}
