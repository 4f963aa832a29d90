// Stand-in for Niagara's com.tridium.util.backport.Arrays: array helpers of later JDKs.
package com.tridium.util.backport;

import java.util.List;

public final class Arrays
{
  public static List asList(Object[] a) { return java.util.Arrays.asList(a); }
  public static void sort(Object[] a, java.util.Comparator c) { java.util.Arrays.sort(a, c); }
}
