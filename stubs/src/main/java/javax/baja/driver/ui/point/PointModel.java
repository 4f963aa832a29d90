// Stand-in for Niagara's javax.baja.driver.ui.point.PointModel: a point manager's table of the
// control points and point folders; a new control point gets a proxy ext of the device ext's type.
package javax.baja.driver.ui.point;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.driver.point.BIPointFolder;
import javax.baja.driver.point.BPointFolder;
import javax.baja.driver.point.BProxyExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class PointModel extends MgrModel
{
  public static final MgrTypeInfo BOOLEAN_POINT = MgrTypeInfo.make(BBooleanPoint.TYPE);
  public static final MgrTypeInfo BOOLEAN_WRITABLE = MgrTypeInfo.make(BBooleanWritable.TYPE);
  public static final MgrTypeInfo NUMERIC_POINT = MgrTypeInfo.make(BNumericPoint.TYPE);
  public static final MgrTypeInfo NUMERIC_WRITABLE = MgrTypeInfo.make(BNumericWritable.TYPE);
  public static final MgrTypeInfo ENUM_POINT = MgrTypeInfo.make(BEnumPoint.TYPE);
  public static final MgrTypeInfo ENUM_WRITABLE = MgrTypeInfo.make(BEnumWritable.TYPE);
  public static final MgrTypeInfo STRING_POINT = MgrTypeInfo.make(BStringPoint.TYPE);
  public static final MgrTypeInfo STRING_WRITABLE = MgrTypeInfo.make(BStringWritable.TYPE);

  public PointModel(BPointManager manager) { super(manager); }

  public Type[] getIncludeTypes() { return new Type[] { BControlPoint.TYPE, BPointFolder.TYPE }; }

  public BComponent newInstance(MgrTypeInfo info)
    throws Exception
  {
    BComponent c = info.newInstance();
    if (c instanceof BControlPoint)
      ((BControlPoint)c).setProxyExt((BProxyExt)((BIPointFolder)getTarget()).getDeviceExt().getProxyExtType().getInstance());
    return c;
  }
}
