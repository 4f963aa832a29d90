// Stand-in for the Sedona Framework's sedona.sox.SoxComponent: a device's component as its SoxClient caches it.
package sedona.sox;

import sedona.Component;
import sedona.Slot;
import sedona.Type;

public class SoxComponent extends Component
{
  SoxComponent(SoxClient client, int id, Type type)
  {
    super(type);
    this.client = client;
    this.id = id;
  }

  public SoxClient client() { return client; }

  /** The mask of what the client is subscribed to on this component */
  public int subscription() { return subscription; }

  /** The children, loaded from the device when not cached */
  public SoxComponent[] children()
  {
    SoxComponent[] r = new SoxComponent[kids.length];
    for (int i = 0; i < kids.length; ++i)
    {
      try { r[i] = client.load(kids[i]); }
      catch (Exception e) { throw new IllegalStateException("cannot load component " + kids[i], e); }
    }
    return r;
  }

  /** The child of that name, or null */
  public SoxComponent child(String name) { return (SoxComponent)getChild(name); }

  /** Print the component and its property values */
  public void dump()
  {
    System.out.println(this + " parent=" + parent + " kids=" + kids.length);
    for (Slot s : type.slots)
      if (!s.isAction()) System.out.println("  " + s.name + " = " + get(s));
  }

  void setName(String name) { this.name = name; }

  /** Told when data read or pushed for the component is applied to it */
  public SoxComponentListener listener;
  final SoxClient client;
  int parent = 0xffff;
  int permissions;
  int[] kids = new int[0];
  int subscription;
  /** What has been read: 't' tree, 'c' config, 'r' runtime */
  boolean tree, config, runtime;
}
