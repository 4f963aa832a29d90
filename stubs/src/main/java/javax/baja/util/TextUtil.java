// Stand-in for Niagara's javax.baja.util.TextUtil: splitting and joining text on a separator.
package javax.baja.util;

import java.util.ArrayList;

public final class TextUtil
{
  /** The parts of s between the separators */
  public static String[] split(String s, char sep)
  {
    ArrayList<String> parts = new ArrayList<>();
    int start = 0;
    for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, start))
    {
      parts.add(s.substring(start, i));
      start = i + 1;
    }
    parts.add(s.substring(start));
    return parts.toArray(new String[0]);
  }

  /** s with each from replaced by to */
  public static String replace(String s, String from, String to)
  {
    return from.isEmpty() ? s : s.replace(from, to);
  }

  /** The parts with the separator between them */
  public static String join(String[] parts, char sep)
  {
    return String.join(String.valueOf(sep), parts);
  }
}
