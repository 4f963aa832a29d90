// Stand-in for Niagara's javax.baja.util.BWsAnnotation: a wire sheet annotation (position and size).
package javax.baja.util;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BWsAnnotation extends BStruct
{
  public static final Type TYPE = Sys.loadType(BWsAnnotation.class);
  public Type getType() { return TYPE; }
}
