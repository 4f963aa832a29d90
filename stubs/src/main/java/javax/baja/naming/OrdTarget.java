// Stand-in for Niagara's javax.baja.naming.OrdTarget: what an ord resolved to.
package javax.baja.naming;

import javax.baja.sys.BObject;

public class OrdTarget
{
  public OrdTarget(OrdTarget base, BObject object)
  {
    this.base = base;
    this.object = object;
  }

  public BObject get() { return object; }
  public OrdTarget getBase() { return base; }

  private final OrdTarget base;
  private final BObject object;
}
