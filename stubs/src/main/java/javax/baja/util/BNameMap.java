// Stand-in for Niagara's javax.baja.util.BNameMap: an immutable map of names to formats.
package javax.baja.util;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.sys.BObject;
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

  /** The map of each key's name to the format of its value */
  public static BNameMap make(Map m)
  {
    BNameMap n = new BNameMap();
    for (Object k : m.keySet()) n.map.put(k.toString(), BFormat.make(m.get(k).toString()));
    return n;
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

  /** name=format pairs joined by '&', each part URL-encoded */
  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (String k : map.keySet())
      s.append(s.length() == 0 ? "" : "&").append(URLEncoder.encode(k, UTF_8)).append('=').append(URLEncoder.encode(map.get(k).toString(), UTF_8));
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    HashMap m = new HashMap();
    for (String pair : s.split("&"))
      if (!pair.isEmpty()) m.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
    return make(m);
  }

  public static final BNameMap DEFAULT = new BNameMap();
  public static final Type TYPE = Sys.loadType(BNameMap.class);
  public Type getType() { return TYPE; }

  private final TreeMap<String, BFormat> map = new TreeMap<>();
}
