// Stand-in for Niagara's javax.baja.util.Array: a growable list, only the members this module calls.
package javax.baja.util;

import java.util.ArrayList;
import java.util.Comparator;

public class Array<T>
{
  public Array()
  {
    this(Object.class);
  }

  /** The element class, or an array class whose component type is the element class */
  public Array(Class c)
  {
    this.type = c.isArray() ? c.getComponentType() : c;
  }

  public int size() { return list.size(); }
  public T get(int i) { return list.get(i); }
  public void add(T t) { list.add(t); }
  public void add(int index, T t) { list.add(index, t); }
  public boolean remove(Object t) { return list.remove(t); }
  public boolean contains(Object t) { return list.contains(t); }
  public int indexOf(Object t) { return list.indexOf(t); }

  /** A sorted copy */
  public Array<T> sort(Comparator c)
  {
    Array<T> a = new Array<T>(type);
    a.list.addAll(list);
    a.list.sort(c);
    return a;
  }

  private final Class type;
  private final ArrayList<T> list = new ArrayList<T>();
}
