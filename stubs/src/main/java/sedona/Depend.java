// Stand-in for the Sedona Framework's sedona.Depend: a kit dependency, "name constraints" where the
// constraints are comma separated and any may match: "1.2" (1.2 or 1.2.x), "1.2+" (1.2 or later),
// "1.0-1.2" (from 1.0 up to 1.2.x), "0x0123abcd" (that checksum). No constraint matches all.
package sedona;

import sedona.util.Version;

public final class Depend
{
  public static Depend parse(String s)
  {
    String t = s.trim();
    int sp = t.indexOf(' ');
    if (sp < 0) return new Depend(t, "");
    return new Depend(t.substring(0, sp), t.substring(sp + 1).trim());
  }

  private Depend(String name, String constraints) { this.name = name; this.constraints = constraints; }

  public String name() { return name; }

  /** The kit version and checksum meet the constraints; version may be null (unknown) */
  public boolean match(Version version, int checksum)
  {
    if (constraints.isEmpty()) return true;
    for (String c : constraints.split(","))
    {
      c = c.trim();
      if (c.startsWith("0x"))
      {
        if ((int)java.lang.Long.parseLong(c.substring(2), 16) == checksum) return true;
      }
      else if (version == null) continue;
      else if (c.endsWith("+"))
      {
        if (version.compareTo(new Version(c.substring(0, c.length() - 1))) >= 0) return true;
      }
      else if (c.indexOf('-') > 0)
      {
        int dash = c.indexOf('-');
        String hi = c.substring(dash + 1);
        if (version.compareTo(new Version(c.substring(0, dash))) >= 0 &&
            (version.compareTo(new Version(hi)) <= 0 || startsWith(version, hi))) return true;
      }
      else if (startsWith(version, c)) return true;
    }
    return false;
  }

  /** The version's leading segments are those of prefix */
  private static boolean startsWith(Version v, String prefix)
  {
    String s = v.toString();
    return s.equals(prefix) || s.startsWith(prefix + ".");
  }

  public String toString() { return constraints.isEmpty() ? name : name + " " + constraints; }

  private final String name;
  private final String constraints;
}
