// Stand-in for Niagara's javax.baja.sys.BIService: a component the station looks up by type and starts
// once its licence feature is granted.
package javax.baja.sys;

import javax.baja.license.Feature;

public interface BIService extends BInterface
{
  public Type[] getServiceTypes();
  public void serviceStarted() throws Exception;
  public void serviceStopped() throws Exception;
  /** The feature the host checks before serviceStarted(); none (null) unless the service names one */
  public default Feature getLicenseFeature() { return null; }

  public static final Type TYPE = Sys.loadType(BIService.class);
}
