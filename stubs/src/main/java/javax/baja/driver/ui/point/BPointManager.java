// Stand-in for Niagara's javax.baja.driver.ui.point.BPointManager: the manager view of a device's
// proxy points (its point device ext or a point folder).
package javax.baja.driver.ui.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;

public abstract class BPointManager extends BAbstractManager
{
  protected MgrController makeController() { return new PointController(this); }

  public static final Type TYPE = Sys.loadType(BPointManager.class);
  public Type getType() { return TYPE; }
}
