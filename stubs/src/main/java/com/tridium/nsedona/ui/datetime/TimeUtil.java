// Stand-in for nsedona's com.tridium.nsedona.ui.datetime.TimeUtil: Sedona time, counted from
// the Sedona epoch, 2000-01-01T00:00:00Z.
package com.tridium.nsedona.ui.datetime;

public final class TimeUtil
{
  private TimeUtil() { }

  /** The Sedona epoch in Java milliseconds */
  public static final long epochMillis = 946684800000L;
}
