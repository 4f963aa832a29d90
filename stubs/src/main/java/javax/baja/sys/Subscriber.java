// Stand-in for Niagara's javax.baja.sys.Subscriber: receives the events of the components it
// subscribes to (changes, adds, removes, topics fired), on the thread that made them.
package javax.baja.sys;

public class Subscriber
{
  public void subscribe(BComponent c)
  {
    synchronized (c) { if (!c.subscribers.contains(this)) c.subscribers.add(this); }
    synchronized (this) { if (!subscribed.contains(c)) subscribed.add(c); }
  }

  public void unsubscribe(BComponent c)
  {
    synchronized (c) { c.subscribers.remove(this); }
    synchronized (this) { subscribed.remove(c); }
  }

  public void unsubscribeAll()
  {
    BComponent[] all;
    synchronized (this) { all = subscribed.toArray(new BComponent[0]); }
    for (BComponent c : all) unsubscribe(c);
  }

  public void event(BComponentEvent event) { }

  private final java.util.ArrayList<BComponent> subscribed = new java.util.ArrayList<>();
}
