// Stand-in for Niagara's javax.baja.file.ExportOp: one export: the object exported and the stream
// it is written to.
package javax.baja.file;

import java.io.OutputStream;

import javax.baja.sys.BObject;

public class ExportOp
{
  public ExportOp(BObject target, OutputStream out) { this.target = target; this.out = out; }

  /** The object exported */
  public BObject get() { return target; }

  public OutputStream getOutputStream() { return out; }

  private final BObject target;
  private final OutputStream out;
}
