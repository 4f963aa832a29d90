// Stand-in for nsedona's com.tridium.nsedona.util.StringUtil: text helpers for logs and messages.
package com.tridium.nsedona.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import sedona.Schema;

public final class StringUtil
{
  private StringUtil() { }

  /** The current time of day with milliseconds, as "HH:mm:ss.SSS" */
  public static String timeStampMSec()
  {
    return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
  }

  /** A message naming the kit parts whose manifests are missing, one a line */
  public static String formatMissingManifestException(Schema.MissingKitManifestException e)
  {
    StringBuilder s = new StringBuilder("Missing kit manifests:");
    for (int i = 0; i < e.parts.length; i++) s.append("\n  ").append(e.parts[i]);
    return s.toString();
  }
}
