// Stand-in for Niagara's com.tridium.util.ThrowableUtil: a throwable's stack trace as text.
package com.tridium.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableUtil
{
  public static String dumpToString(Throwable t)
  {
    StringWriter w = new StringWriter();
    if (t != null) t.printStackTrace(new PrintWriter(w));
    return w.toString();
  }
}
