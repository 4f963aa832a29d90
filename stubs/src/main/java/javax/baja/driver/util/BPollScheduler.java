// Stand-in for Niagara's javax.baja.driver.util.BPollScheduler: while running, a thread polls each
// subscribed BIPollable (doPoll) at the rate of its poll frequency.
package javax.baja.driver.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BPollScheduler extends BComponent
{
  public static final Property pollEnabled = newProperty(0, BBoolean.TRUE, null);
  public static final Property fastRate = newProperty(0, BRelTime.makeSeconds(1), null);
  public static final Property normalRate = newProperty(0, BRelTime.makeSeconds(5), null);
  public static final Property slowRate = newProperty(0, BRelTime.makeSeconds(30), null);

  /** Poll one pollable */
  public abstract void doPoll(BIPollable p) throws Exception;

  public void subscribe(BIPollable p) { synchronized (subs) { subs.add(p); } }
  public boolean unsubscribe(BIPollable p) { synchronized (subs) { return subs.remove(p); } }

  public void started()
    throws Exception
  {
    running = true;
    thread = new Thread(this::loop, "poll:" + (getParent() == null ? "" : getParent().getName()));
    thread.setDaemon(true);
    thread.start();
  }

  public void stopped()
    throws Exception
  {
    running = false;
    if (thread != null) thread.interrupt();
    thread = null;
  }

  private long rate(BPollFrequency f)
  {
    Property p = f == BPollFrequency.fast ? fastRate : f == BPollFrequency.slow ? slowRate : normalRate;
    return Math.max(100L, ((BRelTime)get(p)).getMillis());
  }

  private static BPollFrequency frequency(BIPollable p)
  {
    try { return p.getPollFrequency(); } catch (RuntimeException e) { return null; }
  }

  private void loop()
  {
    long[] next = new long[3];
    BPollFrequency[] freqs = { BPollFrequency.fast, BPollFrequency.normal, BPollFrequency.slow };
    while (running)
    {
      long now = System.currentTimeMillis();
      for (int i=0; i<3 && running; i++)
      {
        if (now < next[i]) continue;
        next[i] = now + rate(freqs[i]);
        if (!getBoolean(pollEnabled)) continue;
        ArrayList<BIPollable> list = new ArrayList<>();
        synchronized (subs) { list.addAll(subs); }
        final BPollFrequency f = freqs[i];
        list.removeIf(p -> frequency(p) != f);
        for (BIPollable p : list)
        {
          try
          {
            doPoll(p);
            polls++;
          }
          catch (Throwable e)
          {
            System.out.println("WARNING [" + getName() + "] poll of " + p + " failed: " + e);
          }
        }
      }
      try { Thread.sleep(100); } catch (InterruptedException e) { }
    }
  }

  public void spy(SpyWriter out)
    throws Exception
  {
    out.startProps("PollScheduler");
    out.prop("running", running);
    out.prop("subscribed", subs.size());
    out.prop("polls", polls);
    out.endProps();
  }

  public static final Type TYPE = Sys.loadType(BPollScheduler.class);
  public Type getType() { return TYPE; }

  private final LinkedHashSet<BIPollable> subs = new LinkedHashSet<>();
  private volatile boolean running;
  private volatile long polls;
  private Thread thread;
}
