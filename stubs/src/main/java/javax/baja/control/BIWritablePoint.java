// Stand-in for Niagara's javax.baja.control.BIWritablePoint: a control point with priority inputs
// that can be written.
package javax.baja.control;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIWritablePoint extends BInterface
{
  public static final Type TYPE = Sys.loadType(BIWritablePoint.class);
}
