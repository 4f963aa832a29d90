// Stand-in for Niagara's javax.baja.driver.point.BTuningPolicy: settings that proxy exts select by
// name from their network's BTuningPolicyMap; drivers add their own properties.
package javax.baja.driver.point;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTuningPolicy extends BComponent
{
  public static final Type TYPE = Sys.loadType(BTuningPolicy.class);
  public Type getType() { return TYPE; }
}
