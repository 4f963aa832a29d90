// Stand-in for Niagara's javax.baja.util.Queue: a first-in first-out queue, optionally bounded,
// that a Worker can drain (dequeue with a timeout).
package javax.baja.util;

import java.util.LinkedList;

public class Queue
  implements Worker.ITodo
{
  public Queue() { this(Integer.MAX_VALUE); }

  /** A queue holding at most max items; enqueue on a full queue throws IllegalStateException */
  public Queue(int max) { this.max = max; }

  public synchronized void enqueue(Object o)
  {
    if (list.size() >= max) throw new IllegalStateException("queue full: " + max);
    list.addLast(o);
    notifyAll();
  }

  /** The first item, or null when empty */
  public synchronized Object dequeue() { return list.pollFirst(); }

  /** The first item, waiting up to timeout millis for one; null when none came */
  public synchronized Object dequeue(int timeout)
    throws InterruptedException
  {
    long end = System.currentTimeMillis() + timeout;
    while (list.isEmpty())
    {
      long left = end - System.currentTimeMillis();
      if (left <= 0) return null;
      wait(left);
    }
    return list.pollFirst();
  }

  public Runnable todo(int timeout)
    throws InterruptedException
  {
    return (Runnable)dequeue(timeout);
  }

  public synchronized int size() { return list.size(); }
  public synchronized boolean isEmpty() { return list.isEmpty(); }
  public synchronized void clear() { list.clear(); }
  public String toString() { return getClass().getSimpleName() + "[" + size() + "/" + max + "]"; }

  final LinkedList list = new LinkedList();
  final int max;
}
