package com.tridium.sedonanet.driver;

import com.tridium.util.BRetryableAction;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * BRefreshDeviceInfoTask is a BRetryableAction implementation that is
 * responsible for refreshing Sedona device information.
 *
 * @see com.tridium.sedonanet.driver.BSedonaDeviceInfoExt
 */
public class BRefreshDeviceInfoTask
    extends BRetryableAction
{
///////////////////////////////////////////////////////////////
// Properties
///////////////////////////////////////////////////////////////

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "delay"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code delay} property.
   */
  public static final Property delay = newProperty(Flags.HIDDEN, BRelTime.makeSeconds(10), BFacets.make("min", BRelTime.DEFAULT));

////////////////////////////////////////////////////////////////
// Property "retryInterval"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code retryInterval} property.
   */
  public static final Property retryInterval = newProperty(Flags.HIDDEN, BRelTime.makeMinutes(5), BFacets.make("min", BRelTime.makeSeconds(15)));

////////////////////////////////////////////////////////////////
// Property "lastSuccess"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code lastSuccess} property.
   */
  public static final Property lastSuccess = newProperty(7, BAbsTime.NULL, BFacets.make("showSeconds", true));

////////////////////////////////////////////////////////////////
// Property "lastAttempt"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code lastAttempt} property.
   */
  public static final Property lastAttempt = newProperty(7, BAbsTime.NULL, BFacets.make("showSeconds", true));

////////////////////////////////////////////////////////////////
// Property "nextExecuteTime"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code nextExecuteTime} property.
   */
  public static final Property nextExecuteTime = newProperty(5, BAbsTime.NULL, BFacets.make("showSeconds", true));

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//////////////////////////////////////////////////////////////////
// Type Information
//////////////////////////////////////////////////////////////////

  /* ------------ BEGIN TYPE INFO ------------ */

  @Override
  public Type getType() { return TYPE; }
  
  /**
   * The module target implemented by {@link BRefreshDeviceInfoTask}.
   */
  @SuppressWarnings({"squid:S1214"})
  public final static Type TYPE = Sys.loadType(BRefreshDeviceInfoTask.class);

  /* ------------ END TYPE INFO ------------ */

  //region Lifecycle
  @Override
  public boolean isParentLegal(BComponent bComponent)
  {
    // Only a device info ext may hold this task, because getExt() casts the parent to that type
    // without checking.
    return super.isParentLegal(bComponent)
        && bComponent instanceof BSedonaDeviceInfoExt;
  }

  public void started() throws Exception
  {
    super.started();
    // Before steady state the station has not finished starting, so stationStarted() does the
    // scheduling. This check stops a task added at boot from being scheduled twice. A device in
    // fatal fault is never scheduled.
    if (Sys.atSteadyState() && !getExt().getDevice().isFatalFault())
    {
      schedule();
    }
  }

  @Override
  public void stationStarted() throws Exception
  {
    super.stationStarted();
    // A device in fatal fault gets no refresh. Otherwise the task would keep retrying at
    // retryInterval against a device that cannot answer.
    if (!getExt().getDevice().isFatalFault())
    {
      schedule();
    }
  }
  //endregion Lifecycle

  @Override
  public IFuture post(Action action, BValue value, Context context)
  {
    // Execute is queued on the Sedona network's async worker, so the refresh never runs on the
    // caller's thread. All other actions take the default path.
    if (BRetryableAction.execute == action)
    {
      return getExt().getSedonaNetwork().postAsync(new Invocation(this, action, value, context));
    }
    return super.post(action, value, context);
  }

  @Override
  protected void doExecution()
      throws Exception
  {
    // All refresh work and its failures belong to the ext. An exception thrown here lets the
    // retryable action base class schedule a retry.
    getExt().doRefresh();
  }

  ///////////////////////////////////////////////////////////////
  // Helpers
  ///////////////////////////////////////////////////////////////

  private BSedonaDeviceInfoExt getExt()
  {
    // This cast holds because isParentLegal() allows no other parent.
    return (BSedonaDeviceInfoExt)getParent();
  }

  public BIcon getIcon()
  {
    return Icon;
  }

  private static final BIcon Icon = BIcon.std("sync.png");
}
