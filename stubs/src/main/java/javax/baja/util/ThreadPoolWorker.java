// Stand-in for Niagara's javax.baja.util.ThreadPoolWorker: a Worker that runs each piece of work it
// takes from its todo on a thread of a pool, so slow work does not hold up the next.
package javax.baja.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolWorker
  extends Worker
{
  public ThreadPoolWorker(ITodo todo) { super(todo); }

  protected void process(Runnable work)
  {
    pool.execute(work);
  }

  /**
   * No thread limit here, unlike Niagara, whose pool is capped by its maximum thread count.
   */
  private final ExecutorService pool = Executors.newCachedThreadPool(r ->
  {
    Thread t = new Thread(r, "ThreadPoolWorker");
    t.setDaemon(true);
    return t;
  });
}
