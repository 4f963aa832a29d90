// Stand-in for Niagara's javax.baja.status.BIStatusValue: an object that gives a status value.
package javax.baja.status;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIStatusValue extends BInterface
{
  public BStatusValue getStatusValue();

  public static final Type TYPE = Sys.loadType(BIStatusValue.class);
}
