// Stand-in for nsedona's com.tridium.nsedona.env.BufCompilerLog: a compiler log kept in memory.
package com.tridium.nsedona.env;

import java.io.ByteArrayOutputStream;

import sedonac.CompilerLog;

public class BufCompilerLog extends CompilerLog
{
  public BufCompilerLog() { this(new ByteArrayOutputStream()); }

  private BufCompilerLog(ByteArrayOutputStream buf)
  {
    super(buf);
    this.buf = buf;
  }

  /** All that was logged so far */
  public String getLogString()
  {
    out.flush();
    return buf.toString();
  }

  private final ByteArrayOutputStream buf;
}
