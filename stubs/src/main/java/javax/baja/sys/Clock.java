// Stand-in for Niagara's javax.baja.sys.Clock: a millisecond tick count and timers that invoke actions.
package javax.baja.sys;

import java.util.Timer;
import java.util.TimerTask;

public final class Clock
{
  /** Milliseconds from an arbitrary start; never goes back */
  public static long ticks() { return System.nanoTime() / 1000000L; }

  /** Invoke the action on the component once, after the delay */
  public static Ticket schedule(BComponent target, BRelTime delay, Action action, BValue arg)
  {
    Ticket t = new Ticket(target, action, arg);
    timer.schedule(t.task, delay.getMillis());
    return t;
  }

  public static class Ticket
  {
    Ticket(BComponent target, Action action, BValue arg)
    {
      task = new TimerTask()
      {
        public void run()
        {
          if (action == null) target.leaseExpired();
          else target.invoke(action, arg, null);
        }
      };
    }

    public void cancel() { task.cancel(); }

    final TimerTask task;
  }

  private static final Timer timer = new Timer("Clock", true);

  private Clock() { }
}
