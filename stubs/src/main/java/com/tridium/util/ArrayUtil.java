// Stand-in for Niagara's com.tridium.util.ArrayUtil: array helpers.
package com.tridium.util;

public class ArrayUtil
{
  /** A copy of the array, of the same component type, with the item added at the end */
  public static Object[] addOne(Object[] a, Object item)
  {
    Object[] r = java.util.Arrays.copyOf(a, a.length + 1);
    r[a.length] = item;
    return r;
  }
}
