// Stand-in for Niagara's com.tridium.util.BRetryableAction: an action (execute, run through post)
// done after a delay once scheduled, and retried after retryInterval until it succeeds; in fault,
// with the cause, while the last attempt failed.
package com.tridium.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BRetryableAction extends BComponent
{
  public static final Property delay = newProperty(0, BRelTime.makeSeconds(10), null);
  public static final Property retryInterval = newProperty(0, BRelTime.makeMinutes(5), null);
  public static final Property lastSuccess = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property lastAttempt = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property nextExecuteTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property status = newProperty(Flags.READONLY|Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY|Flags.TRANSIENT, "", null);

  public BRelTime getDelay() { return (BRelTime)get(delay); }
  public void setDelay(BRelTime v) { set(delay, v); }

  /** Do the work now */
  public static final Action execute = newAction(Flags.ASYNC, null);

  /** The action is async: its invocation is posted */
  public void execute() { post(execute, null, null); }

  /** The work; an exception means retry later */
  protected abstract void doExecution() throws Exception;

  /** Post execute after the delay */
  public void schedule() { scheduleIn(getDelay().getMillis()); }

  /** The station has started (a callback of the host) */
  public void stationStarted() throws Exception { }

  public void doExecute()
  {
    set(lastAttempt, BAbsTime.now());
    try
    {
      doExecution();
      set(lastSuccess, BAbsTime.now());
      set(nextExecuteTime, BAbsTime.NULL);
      set(status, BStatus.ok);
      setString(faultCause, "");
    }
    catch (Throwable e)
    {
      set(status, BStatus.fault);
      setString(faultCause, String.valueOf(e.getMessage() != null ? e.getMessage() : e));
      scheduleIn(((BRelTime)get(retryInterval)).getMillis());
    }
  }

  public void stopped()
    throws Exception
  {
    cancelTask();
  }

  private synchronized void scheduleIn(long millis)
  {
    cancelTask();
    set(nextExecuteTime, BAbsTime.make(System.currentTimeMillis() + millis));
    task = new TimerTask()
    {
      public void run()
      {
        try
        {
          if (isRunning()) post(execute, null, null);
        }
        catch (Throwable e)
        {
          System.out.println("WARNING [" + getName() + "] cannot execute: " + e);
        }
      }
    };
    timer.schedule(task, Math.max(0, millis));
  }

  private synchronized void cancelTask()
  {
    if (task != null) task.cancel();
    task = null;
  }

  public static final Type TYPE = Sys.loadType(BRetryableAction.class);
  public Type getType() { return TYPE; }

  private static final Timer timer = new Timer("RetryableAction", true);
  private TimerTask task;
}
