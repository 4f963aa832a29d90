// Stand-in for Niagara's javax.baja.job.BIJobService: the service that runs jobs.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIService;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIJobService extends BIService
{
  /** Take the job in and start it; the job's ord */
  public BOrd submit(BJob job, Context cx);

  public static final Type TYPE = Sys.loadType(BIJobService.class);
}
