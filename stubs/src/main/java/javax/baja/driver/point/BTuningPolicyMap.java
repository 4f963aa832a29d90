// Stand-in for Niagara's javax.baja.driver.point.BTuningPolicyMap: a network's tuning policies by
// name, with the default policy for names it does not hold.
package javax.baja.driver.point;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTuningPolicyMap extends BComponent
{
  public static final Property defaultPolicy = newProperty(0, new BTuningPolicy(), null);
  public BTuningPolicy getDefaultPolicy() { return (BTuningPolicy)get(defaultPolicy); }
  public void setDefaultPolicy(BTuningPolicy v) { set(defaultPolicy, v); }

  /** The policy of that name, or the default policy */
  public BTuningPolicy getPolicy(String name)
  {
    BValue v = name == null ? null : get(name);
    return v instanceof BTuningPolicy ? (BTuningPolicy)v : getDefaultPolicy();
  }

  public BDeviceNetwork getNetwork()
  {
    for (BComplex p = getParent(); p != null; p = p.getParent())
      if (p instanceof BDeviceNetwork) return (BDeviceNetwork)p;
    return null;
  }

  public static final Type TYPE = Sys.loadType(BTuningPolicyMap.class);
  public Type getType() { return TYPE; }
}
