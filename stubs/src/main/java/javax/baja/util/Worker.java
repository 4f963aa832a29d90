// Stand-in for Niagara's javax.baja.util.Worker: a thread that takes Runnables from its todo
// source and processes them one after another until stopped.
package javax.baja.util;

import javax.baja.spy.SpyWriter;

public class Worker
{
  /** Where a Worker takes its work from */
  public interface ITodo
  {
    /** The next work, waiting up to timeout millis; null when there was none */
    Runnable todo(int timeout) throws InterruptedException;
  }

  public Worker(ITodo todo) { this.todo = todo; }

  public ITodo getTodo() { return todo; }

  public synchronized void start(String name)
  {
    if (thread != null) return;
    running = true;
    thread = new Thread(this::loop, name);
    thread.setDaemon(true);
    thread.start();
  }

  /** Stop and wait a short while for the thread to end */
  public void stop()
  {
    Thread t;
    synchronized (this)
    {
      running = false;
      t = thread;
      thread = null;
    }
    if (t == null) return;
    t.interrupt();
    if (t != Thread.currentThread())
    {
      try { t.join(5000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
  }

  public boolean isRunning() { return running; }

  /** Run one piece of work; subclasses may wrap it */
  protected void process(Runnable work)
    throws Exception
  {
    work.run();
  }

  private void loop()
  {
    while (running)
    {
      Runnable work;
      try
      {
        work = todo.todo(1000);
      }
      catch (InterruptedException e)
      {
        if (!running) break;
        continue;
      }
      if (work == null) continue;
      try
      {
        process(work);
        processed++;
      }
      catch (InterruptedException e)
      {
        if (!running) break;
      }
      catch (Throwable e)
      {
        System.out.println("ERROR [" + Thread.currentThread().getName() + "] " + e);
        e.printStackTrace(System.out);
      }
    }
  }

  public void spy(SpyWriter out)
  {
    Thread t = thread;
    out.startProps("Worker " + (t == null ? "" : t.getName()));
    out.prop("running", running);
    out.prop("processed", processed);
    out.prop("todo", todo);
    out.endProps();
  }

  private final ITodo todo;
  private volatile Thread thread;
  private volatile boolean running;
  private volatile long processed;
}
