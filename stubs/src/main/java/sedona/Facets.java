// Stand-in for the Sedona Framework's sedona.Facets: named values describing a slot (min, max, unit, ...).
package sedona;

import java.util.LinkedHashMap;

public final class Facets
{
  public Facets(LinkedHashMap<String, Value> map) { this.map = map; }

  public Value get(String name) { return map.get(name); }

  public Value get(String name, Value def)
  {
    Value v = map.get(name);
    return v == null ? def : v;
  }

  /** The bool facet, false when missing */
  public boolean getb(String name)
  {
    Value v = map.get(name);
    return v instanceof Bool && ((Bool)v).val;
  }

  /** The int facet, 0 when missing */
  public int geti(String name)
  {
    Value v = map.get(name);
    if (v instanceof Int) return ((Int)v).val;
    if (v instanceof Short) return ((Short)v).val;
    if (v instanceof Byte) return ((Byte)v).val;
    return 0;
  }

  public String[] keys() { return map.keySet().toArray(new String[0]); }
  public int size() { return map.size(); }
  public String toString() { return map.toString(); }

  private final LinkedHashMap<String, Value> map;
}
