// Stand-in for Niagara's javax.baja.util.CoalesceQueue: a Queue where an item equal to one
// already waiting replaces it in its place instead of queueing again.
package javax.baja.util;

public class CoalesceQueue
  extends Queue
{
  public CoalesceQueue() { super(); }
  public CoalesceQueue(int max) { super(max); }

  public synchronized void enqueue(Object o)
  {
    int i = list.indexOf(o);
    if (i < 0) { super.enqueue(o); return; }
    list.set(i, o);
    notifyAll();
  }
}
