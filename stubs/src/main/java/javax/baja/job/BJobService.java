// Stand-in for Niagara's javax.baja.job.BJobService: holds the station's jobs as children and
// starts each one submitted.
package javax.baja.job;

import javax.baja.license.Feature;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BJobService extends BComponent implements BIJobService
{
  public BOrd submit(BJob job, Context cx)
  {
    add(job.getType().getTypeName() + "?", job);
    try
    {
      job.start(cx);
    }
    catch (Throwable e)
    {
      job.failed(e);
    }
    return job.getOrdInSession();
  }

  public Type[] getServiceTypes() { return new Type[] { TYPE, BIJobService.TYPE }; }
  public void serviceStarted() { }
  public void serviceStopped() { }

  /** A core service: no licence feature needed */
  public Feature getLicenseFeature() { return null; }

  public static final Type TYPE = Sys.loadType(BJobService.class);
  public Type getType() { return TYPE; }
}
