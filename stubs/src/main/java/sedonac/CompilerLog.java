// Stand-in for the Sedona Framework's sedonac.CompilerLog: where a build writes its messages.
package sedonac;

import java.io.OutputStream;
import java.io.PrintWriter;

public class CompilerLog
{
  public CompilerLog(OutputStream out) { this.out = new PrintWriter(out, true); }

  public final PrintWriter out;
}
