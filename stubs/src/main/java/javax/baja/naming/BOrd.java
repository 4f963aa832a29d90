// Stand-in for Niagara's javax.baja.naming.BOrd: an object resolution descriptor, kept as text.
package javax.baja.naming;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd extends BSimple
{
  public static BOrd make(String s) { return s == null || s.isEmpty() || s.equals("null") ? NULL : new BOrd(s); }
  private BOrd(String s) { this.s = s; }

  public boolean isNull() { return this == NULL; }
  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BOrd.class);
  public Type getType() { return TYPE; }

  private final String s;
}
