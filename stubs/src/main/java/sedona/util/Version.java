// Stand-in for the Sedona Framework's sedona.util.Version: a dotted version number such as 1.2.28.
package sedona.util;

public final class Version implements Comparable<Version>
{
  public Version(String s)
  {
    String[] parts = s.trim().split("\\.");
    segments = new int[parts.length];
    for (int i = 0; i < parts.length; ++i) segments[i] = Integer.parseInt(parts[i]);
  }

  /** Segment by segment; a missing segment counts as lower (1.2 < 1.2.0) */
  public int compareTo(Version v)
  {
    int n = Math.min(segments.length, v.segments.length);
    for (int i = 0; i < n; ++i)
      if (segments[i] != v.segments[i]) return segments[i] < v.segments[i] ? -1 : 1;
    return Integer.compare(segments.length, v.segments.length);
  }

  public boolean equals(Object o) { return o instanceof Version && compareTo((Version)o) == 0; }
  public int hashCode() { return java.util.Arrays.hashCode(segments); }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < segments.length; ++i) { if (i > 0) s.append('.'); s.append(segments[i]); }
    return s.toString();
  }

  private final int[] segments;
}
