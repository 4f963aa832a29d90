/*
 * Carries one change notice about a Sedona user or role: an event id, the affected name in n, the
 * previous name in oldName for renames, and a direct reference to the changed component in target.
 * The static factories choose the id and the name, and the constructors reject any target that is
 * not a BSedonaUser or BSedonaRole. BSedonaUsersExt reads getId, getN and getOldName to edit its
 * user-to-role map or to schedule a sync.
 */
package com.tridium.sedonanet.user;

import javax.baja.sys.BComponent;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class is posted and asynchronously invoked to communicate changes between
 * the Sedona user and role services and the BSedonaUsersExt's.
 *
 */
public final class BUserEvent
  extends BStruct
{
  /**
   * Leaves id at its default of -1 (Unknown) and target null; this instance is the default
   * argument of the ext's event actions.
   */
  public BUserEvent() { this.target = null; }
  public BUserEvent(int eventId, BComponent target)   { this(eventId, target, target.getName()); }
  /**
   * The name is passed in separately so that a removal can carry a name other than the target's
   * current one.
   */
  public BUserEvent(int eventId, BComponent target, String name)
  {
    if (target instanceof BSedonaUser ||
        target instanceof BSedonaRole){
      setId(eventId);
      setN(name);
      this.target = target;
    }
    else
      throw new IllegalArgumentException("must be user or role");
  }


  /**
   *
   * // id
   * public id id { defVal=-1 }
   * public int getId()
   * public void setId(int)
   *
   */
  public static final Property id =
    newProperty(0,
                -1,
                null);

  public final int getId()          { return getInt(id); }
  public final void setId(int v)    { setInt(id, v, null); }


  /**
   *
   * // n
   * public n n { defVal="" }
   * public final String getN();
   * public final void setN(String);
   *
   */
  public static final Property n =
    newProperty(0,
                "",
                null);

  public final String getN()          { return getString(n); }
  public final void setN(String v)    { setString(n, v, null); }


  /**
   *
   * // oldName
   * public oldName oldName { defVal="" }
   * public final String getOldName();
   * public final void setOldName(String);
   *
   */
  public static final Property oldName =
    newProperty(0,
                "",
                null);

  public final String getOldName()          { return getString(oldName); }
  public final void setOldName(String v)    { setString(oldName, v, null); }


  /**
   * Handlers compare ids with ==; Unknown matches the id property's default of -1.
   */
  public static final int Unknown  = -1;
  public static final int Added    =  0;
  public static final int Removed  =  1;
  public static final int Modified =  2;
  public static final int Renamed  =  3;

//////////////////////////////////////////////////////////////////
// Type overrides
//////////////////////////////////////////////////////////////////

  /**
   * Return type for this instance.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserEvent.class);

  public static final BUserEvent makeAdded(BComponent target)
  {
    return new BUserEvent(Added, target, target.getName());
  }

  /**
   * Takes the name explicitly rather than from target.getName().
   */
  public static final BUserEvent makeRemoved(BComponent target, String name)
  {
    return new BUserEvent(Removed, target, name);
  }

  public static final BUserEvent makeModified(BComponent target)
  {
    return new BUserEvent(Modified, target, target.getName());
  }

  public static final BUserEvent makeRenamed(BComponent target, String oldName)
  {
    // The constructor sets only id and n, so oldName has to be set afterwards.
    final BUserEvent retval = new BUserEvent(Renamed, target, target.getName());
    retval.setOldName(oldName);
    return retval;
  }

  /**
   * Casts target without a check, so calling the accessor for the wrong kind of target throws
   * ClassCastException.
   */
  public final BSedonaUser getUser() { return (BSedonaUser)target; }
  public final BSedonaRole getRole() { return (BSedonaRole)target; }

  public final String toString(Context cx)
  {
    String oldToName = "";
    // For example, a rename from "ops" to "admin" gives "Renamed: ops to admin".
    if (getId() == Renamed)
      oldToName = getOldName() + " to ";
    return idToString(getId()) + ": " + oldToName + getN();
  }

  public static final String idToString(int event)
  {
    switch(event)
    {
      case Added:    return "Added";
      case Removed:  return "Removed";
      case Modified: return "Modified";
      case Renamed:  return "Renamed";
      // An id outside the four known ones, for example 7, gives "Unknown (7)".
      default:       return "Unknown ("+event+')';
    }
  }

//////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////

  public final BComponent target;

}
