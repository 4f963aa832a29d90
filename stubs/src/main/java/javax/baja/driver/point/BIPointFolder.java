// Stand-in for Niagara's javax.baja.driver.point.BIPointFolder: a container of a device's points.
package javax.baja.driver.point;

import javax.baja.sys.BInterface;

public interface BIPointFolder extends BInterface
{
  /** The device extension the points are under */
  public BPointDeviceExt getDeviceExt();
}
