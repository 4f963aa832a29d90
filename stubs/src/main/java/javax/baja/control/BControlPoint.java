// Stand-in for Niagara's javax.baja.control.BControlPoint: a point whose "out" status value its
// proxy ext supplies (execute), and whose subscription its proxy ext follows; a writable point's write
// input goes to its proxy ext on execute too.
package javax.baja.control;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.control.ext.BNullProxyExt;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BControlPoint extends BComponent
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public BFacets getFacets() { return (BFacets)get(facets); }

  public static final Property proxyExt = newProperty(0, new BNullProxyExt(), null);
  public BAbstractProxyExt getProxyExt() { return (BAbstractProxyExt)get(proxyExt); }
  public void setProxyExt(BAbstractProxyExt v) { set(proxyExt, v); }

  /** The "out" property's value */
  public BStatusValue getOutStatusValue() { return (BStatusValue)get("out"); }

  /** Plain points are read-only */
  public boolean isWritablePoint() { return false; }

  /** What a writable point commands, its level in the status facet "activeLevel"; null for plain points */
  public BStatusValue getWriteInput() { return null; }

  /** Set out from what the proxy ext supplies */
  public void execute()
  {
    BStatusValue out = (BStatusValue)getOutStatusValue().newCopy();
    getProxyExt().onExecute(out, null);
    set("out", out);
  }

  /** Its out value with its status, e.g. "21.5 {ok}" */
  public String toString(Context cx) { return getOutStatusValue().toString(cx); }

  public void subscribed() { getProxyExt().pointSubscriptionChanged(); }
  public void unsubscribed() { getProxyExt().pointSubscriptionChanged(); }

  public static final Type TYPE = Sys.loadType(BControlPoint.class);
  public Type getType() { return TYPE; }
}
