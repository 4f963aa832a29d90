// Stand-in for Niagara's javax.baja.job.BJob: work submitted to the station's job service; it runs
// on its own thread (doRun starts it) and keeps a state, a progress and a log.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BJob extends BComponent
{
  public static final Property jobState = newProperty(Flags.READONLY, BJobState.unknown, null);
  public BJobState getJobState() { return (BJobState)get(jobState); }
  public void setJobState(BJobState v) { set(jobState, v); }

  public static final Property progress = newProperty(Flags.READONLY, BInteger.make(0), null);

  public int getProgress() { return getInt(progress); }

  public static final Property startTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property heartbeatTime = newProperty(Flags.READONLY|Flags.TRANSIENT, BAbsTime.NULL, null);
  public static final Property endTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public static final Action cancel = newAction(0, null);
  public void cancel() { invoke(cancel, null, null); }

  /** Start the job's work on its own thread */
  public abstract void doRun(Context cx) throws Exception;

  /** Ask a running job to stop */
  public void doCancel(Context cx)
    throws Exception
  {
    if (getJobState().isRunning()) setJobState(BJobState.canceling);
  }

  /** Hand the job to the station's job service; the job's ord */
  public BOrd submit(Context cx)
  {
    BIJobService svc = (BIJobService)Sys.getService(BIJobService.TYPE);
    return svc.submit(this, cx);
  }

  /** Called by the job service: mark running and start */
  void start(Context cx)
    throws Exception
  {
    set(startTime, BAbsTime.now());
    setJobState(BJobState.running);
    doRun(cx);
  }

  public JobLog log() { return log; }

  /** Done with: the job leaves its job service */
  public void dispose()
  {
    if (getParent() != null) getParentComponent().remove(getPropertyInParent());
  }

  /** Running and not being canceled */
  public boolean isAlive() { return getJobState() == BJobState.running; }

  public void progress(int percent) { setInt(progress, Math.max(0, Math.min(100, percent))); heartbeat(); }
  public void heartbeat() { set(heartbeatTime, BAbsTime.now()); }

  public void success() { complete(BJobState.success); }
  public void canceled() { complete(BJobState.canceled); }

  /** Failed with the error; a cancel shows as canceled */
  public void failed(Throwable e)
  {
    if (e instanceof JobCancelException || getJobState() == BJobState.canceling) { canceled(); return; }
    log.failed("Job failed", e);
    complete(BJobState.failed);
  }

  /** Finish in the state */
  public void complete(BJobState state)
  {
    set(endTime, BAbsTime.now());
    setJobState(state);
    log.message("Job " + state);
  }

  public static final Type TYPE = Sys.loadType(BJob.class);
  public Type getType() { return TYPE; }

  private final JobLog log = new JobLog(getClass().getSimpleName());
}
