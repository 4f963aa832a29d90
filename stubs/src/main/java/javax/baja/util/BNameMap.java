// Stand-in for Niagara's javax.baja.util.BNameMap: an immutable map of names to formats.
package javax.baja.util;

import java.util.TreeMap;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BNameMap extends BSimple
{
  /** The map with name mapped to the format of value */
  public static BNameMap make(BNameMap base, String name, String value) { return make(base, name, BFormat.make(value)); }

  /** The map with name mapped to the format */
  public static BNameMap make(BNameMap base, String name, BFormat value)
  {
    BNameMap m = new BNameMap();
    m.map.putAll(base.map);
    m.map.put(name, value);
    return m;
  }

  /** The map without name */
  public static BNameMap remove(BNameMap base, String name)
  {
    BNameMap m = new BNameMap();
    m.map.putAll(base.map);
    m.map.remove(name);
    return m;
  }

  public BFormat get(String name) { return map.get(name); }
  public String[] list() { return map.keySet().toArray(new String[0]); }

  public boolean equals(Object o) { return o instanceof BNameMap && ((BNameMap)o).map.equals(map); }
  public int hashCode() { return map.hashCode(); }
  public String toString() { return map.toString(); }

  public static final BNameMap DEFAULT = new BNameMap();
  public static final Type TYPE = Sys.loadType(BNameMap.class);
  public Type getType() { return TYPE; }

  private final TreeMap<String, BFormat> map = new TreeMap<>();
}
