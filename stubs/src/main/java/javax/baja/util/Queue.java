// Stand-in for Niagara's javax.baja.util.Queue: a first-in first-out queue, only the members this module calls.
package javax.baja.util;

import java.util.LinkedList;

public class Queue
{
  public synchronized void enqueue(Object o) { list.addLast(o); }

  /** The first item, or null when empty */
  public synchronized Object dequeue() { return list.pollFirst(); }

  public synchronized boolean isEmpty() { return list.isEmpty(); }
  public synchronized void clear() { list.clear(); }

  private final LinkedList list = new LinkedList();
}
