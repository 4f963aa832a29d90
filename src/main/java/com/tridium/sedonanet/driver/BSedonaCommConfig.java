/*
 * Holds the Sedona network's communication settings as a struct. These are a retry count (default
 * 3), a retry interval in milliseconds (default 2000), whether old sessions are cleaned up
 * (default true) and how long a session lingers, in seconds (default 60, with a declared minimum
 * of 10).
 */
package com.tridium.sedonanet.driver;

import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

/**
 * Struct embedded as the network's commConfig child; the units and minimum declared in its facets
 * apply when its values are shown and edited.
 */
public class BSedonaCommConfig
  extends BStruct
{

//////////////////////////////////////////////////////////////////////////
// Slots
//////////////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
// RetryCount
////////////////////////////////////////////////////////////////

  /**
   * Slot for the retryCount.
   */
  public static final Property retryCount =
      newProperty(0, 3, null);

  public int getRetryCount() {
    return getInt(retryCount);
  }
  public void setRetryCount(int v) {
    setInt(retryCount, v, null);
  }

////////////////////////////////////////////////////////////////
// RetryTime
////////////////////////////////////////////////////////////////

  /**
   * Slot for the retryTime.
   */
  public static final Property retryTime =
      newProperty(0, 2000, BFacets.make("units", UnitDatabase.getUnit("millisecond")));

  /**
   * Milliseconds, per the units facet; the default 2000 means two seconds between retries.
   */
  public int getRetryTime() {
    return getInt(retryTime);
  }
  public void setRetryTime(int v) {
    setInt(retryTime, v, null);
  }

////////////////////////////////////////////////////////////////
// CleanupOldSessions
////////////////////////////////////////////////////////////////

  /**
   * Slot for the cleanupOldSessions.
   */
  public static final Property cleanupOldSessions =
      newProperty(0, true, null);

  public boolean getCleanupOldSessions() {
    return getBoolean(cleanupOldSessions);
  }
  public void setCleanupOldSessions(boolean v) {
    setBoolean(cleanupOldSessions, v, null);
  }

////////////////////////////////////////////////////////////////
// SessionLingerTime
////////////////////////////////////////////////////////////////

  /**
   * Slot for the sessionLingerTime.
   */
  public static final Property sessionLingerTime =
      newProperty(0, 60L,
          BFacets.make(
              BFacets.make("min", 10),
              BFacets.make("units", UnitDatabase.getUnit("second"))));

  /**
   * Seconds, per the units facet. BSedonaBaseNetwork.getSessionLingerTime multiplies this value by
   * 1000, so the default 60 becomes 60000 ms and the declared minimum 10 becomes 10000 ms.
   */
  public long getSessionLingerTime() {
    return getLong(sessionLingerTime);
  }
  public void setSessionLingerTime(long v) {
    setLong(sessionLingerTime, v, null);
  }

//////////////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////////////

  public Type getType() {
    return TYPE;
  }

//////////////////////////////////////////////////////////////////////////
// Dependencies
//////////////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaCommConfig.class);
}
