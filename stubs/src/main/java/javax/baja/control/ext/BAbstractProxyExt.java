// Stand-in for Niagara's javax.baja.control.ext.BAbstractProxyExt: the extension of a control point
// that supplies its value; the point asks it on execute, and tells it of subscription changes.
package javax.baja.control.ext;

import javax.baja.control.BControlPoint;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractProxyExt extends BComponent
{
  public BControlPoint getParentPoint()
  {
    return getParent() instanceof BControlPoint ? (BControlPoint)getParent() : null;
  }

  /** Put the proxied value and status into out, a copy of the point's out */
  public void onExecute(BStatusValue out, Context cx) { }

  /** The parent point was subscribed or unsubscribed */
  public void pointSubscriptionChanged() { }

  public static final Type TYPE = Sys.loadType(BAbstractProxyExt.class);
  public Type getType() { return TYPE; }
}
