// Stand-in for Niagara's javax.baja.util.BFormat: a text pattern, kept as it is written.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFormat extends BSimple
{
  public static BFormat make(String pattern) { return new BFormat(pattern); }
  private BFormat(String pattern) { this.pattern = pattern; }

  public String getFormat() { return pattern; }
  public String toString() { return pattern; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BFormat && ((BFormat)o).pattern.equals(pattern); }
  public int hashCode() { return pattern.hashCode(); }

  public static final BFormat DEFAULT = new BFormat("");
  public static final Type TYPE = Sys.loadType(BFormat.class);
  public Type getType() { return TYPE; }

  private final String pattern;
}
