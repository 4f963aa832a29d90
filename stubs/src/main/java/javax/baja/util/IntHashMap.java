// Stand-in for Niagara's javax.baja.util.IntHashMap: a map keyed by int.
package javax.baja.util;

import java.util.HashMap;

public class IntHashMap
{
  public IntHashMap() { }
  public IntHashMap(int initialCapacity) { }

  public Object get(int key) { return map.get(key); }
  public Object put(int key, Object value) { return map.put(key, value); }
  public Object remove(int key) { return map.remove(key); }
  public int size() { return map.size(); }

  private final HashMap<Integer, Object> map = new HashMap<>();
}
