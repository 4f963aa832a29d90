// Stand-in for Niagara's javax.baja.util.IntHashMap: a map keyed by int.
package javax.baja.util;

import java.util.ArrayList;
import java.util.HashMap;

public class IntHashMap
{
  public IntHashMap() { }
  public IntHashMap(int initialCapacity) { }

  public Object get(int key) { return map.get(key); }
  public Object put(int key, Object value) { return map.put(key, value); }
  public Object remove(int key) { return map.remove(key); }
  public int size() { return map.size(); }
  public void clear() { map.clear(); }

  /** The values, in the given array when it is large enough */
  public Object[] toArray(Object[] a) { return map.values().toArray(a); }

  /** An iterator over a snapshot of the values */
  public Iterator iterator() { return new Iterator(new ArrayList<Object>(map.values())); }

  public static class Iterator
    implements java.util.Iterator
  {
    Iterator(ArrayList<Object> values) { this.it = values.iterator(); }
    public boolean hasNext() { return it.hasNext(); }
    public Object next() { return it.next(); }
    private final java.util.Iterator<Object> it;
  }

  private final HashMap<Integer, Object> map = new HashMap<>();
}
