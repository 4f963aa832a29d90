// Stand-in for Niagara's javax.baja.util.BThreadPoolWorker: a component owning a Worker, which it
// starts (named by getWorkerThreadName) when the component starts and stops when it stops.
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BThreadPoolWorker
  extends BComponent
{
  public static final Property maxThreads = newProperty(0, 4, null);

  public BThreadPoolWorker() { }
  public BThreadPoolWorker(int threadCount) { setInt(maxThreads, threadCount); }

  /** The worker this component runs */
  public abstract Worker getWorker();

  /** Queue the work on the worker */
  public abstract IFuture postAsync(Runnable r);

  protected String getWorkerThreadName() { return "ThreadPoolWorker:" + getName(); }

  public void started() throws Exception { getWorker().start(getWorkerThreadName()); }

  public void stopped() throws Exception { getWorker().stop(); }

  public static final Type TYPE = Sys.loadType(BThreadPoolWorker.class);
  public Type getType() { return TYPE; }
}
