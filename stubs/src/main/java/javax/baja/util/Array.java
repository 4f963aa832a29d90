// Stand-in for Niagara's javax.baja.util.Array: a growable list, only the members this module calls.
package javax.baja.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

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

  /** An array of the elements given, of their element class */
  public Array(T[] elements)
  {
    this(elements.getClass());
    addAll(elements);
  }

  public void addAll(Object[] elements) { for (Object e : elements) list.add((T)e); }

  public int size() { return list.size(); }
  public T get(int i) { return list.get(i); }
  /** The first element, or null when empty */
  public T first() { return list.isEmpty() ? null : list.get(0); }
  public T last() { return list.isEmpty() ? null : list.get(list.size() - 1); }
  /** The backing elements, as Objects */
  public Object[] array() { return list.toArray(); }
  public void add(T t) { list.add(t); }
  public void add(int index, T t) { list.add(index, t); }
  public boolean remove(Object t) { return list.remove(t); }
  public T remove(int index) { return list.remove(index); }
  public void clear() { list.clear(); }
  public Iterator<T> iterator() { return list.iterator(); }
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

  /** A copy holding the same elements */
  public Array<T> copy()
  {
    Array<T> a = new Array<T>(type);
    a.list.addAll(list);
    return a;
  }

  /** The elements as an array of the element class */
  public T[] trim()
  {
    return list.toArray((T[])java.lang.reflect.Array.newInstance(type, list.size()));
  }

  private final Class type;
  private final ArrayList<T> list = new ArrayList<T>();
}
