// Stand-in for Niagara's javax.baja.naming.BOrdList: an immutable list of ords.
package javax.baja.naming;

import java.util.Arrays;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrdList extends BSimple
{
  public static BOrdList make(BOrd[] ords) { return new BOrdList(ords.clone()); }
  private BOrdList(BOrd[] ords) { this.ords = ords; }

  public int size() { return ords.length; }
  public BOrd get(int i) { return ords[i]; }

  public boolean equals(Object o) { return o instanceof BOrdList && Arrays.equals(((BOrdList)o).ords, ords); }
  public int hashCode() { return Arrays.hashCode(ords); }
  public String toString() { return String.join("\n", Arrays.stream(ords).map(String::valueOf).toArray(String[]::new)); }

  public static final BOrdList DEFAULT = new BOrdList(new BOrd[0]);
  public static final Type TYPE = Sys.loadType(BOrdList.class);
  public Type getType() { return TYPE; }

  private final BOrd[] ords;
}
