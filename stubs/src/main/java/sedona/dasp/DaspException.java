// Stand-in for the Sedona Framework's sedona.dasp.DaspException: a DASP session that could not be had
// (no answer, denied).
package sedona.dasp;

import java.io.IOException;

public class DaspException extends IOException
{
  public DaspException(String msg) { super(msg); }
}
