// Stand-in for Niagara's javax.baja.util.SortUtil: sorting in place.
package javax.baja.util;

import java.util.Arrays;

public final class SortUtil
{
  /** Sort comparable elements into their natural order */
  public static void sort(Object[] a) { Arrays.sort(a); }

  private SortUtil() { }
}
