// Stand-in for the Sedona Framework's sedona.offline.OfflineComponent: a component of an app held in memory.
package sedona.offline;

import java.util.ArrayList;

import sedona.Component;
import sedona.Type;

public class OfflineComponent extends Component
{
  public OfflineComponent(Type type) { super(type); }

  OfflineComponent(Type type, int id, String name)
  {
    super(type);
    this.id = id;
    this.name = name;
  }

  public OfflineComponent[] children() { return kids.toArray(new OfflineComponent[0]); }

  final ArrayList<OfflineComponent> kids = new ArrayList<>();
}
