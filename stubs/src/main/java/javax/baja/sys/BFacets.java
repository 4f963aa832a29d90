// Stand-in for Niagara's javax.baja.sys.BFacets: an immutable map of names to values.
package javax.baja.sys;

import java.util.LinkedHashMap;

public final class BFacets extends BSimple implements Context
{
  public static final String FIELD_EDITOR = "fieldEditor";
  public static final String FIELD_WIDTH = "fieldWidth";

  public static BFacets make(String key, BObject value) { return make(NULL, key, value); }
  public static BFacets make(String key, String value) { return make(key, BString.make(value)); }
  public static BFacets make(String key, boolean value) { return make(key, BBoolean.make(value)); }
  public static BFacets make(String key, int value) { return make(key, BInteger.make(value)); }
  public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(make(k1, v1), k2, v2); }

  public static BFacets make(String[] keys, javax.baja.data.BIDataValue[] values)
  {
    BFacets f = NULL;
    for (int i=0; i<keys.length; i++) f = make(f, keys[i], (BObject)values[i]);
    return f;
  }

  /** The first facets with the second's keys set over them */
  public static BFacets make(BFacets a, BFacets b)
  {
    BFacets f = new BFacets();
    f.map.putAll(a.map);
    f.map.putAll(b.map);
    return f;
  }

  public static BFacets make(java.util.Map map)
  {
    BFacets f = new BFacets();
    f.map.putAll(map);
    return f;
  }

  public static BFacets make(String[] keys, BObject[] values)
  {
    BFacets f = NULL;
    for (int i=0; i<keys.length; i++) f = make(f, keys[i], values[i]);
    return f;
  }

  /** The facets with key set to value */
  public static BFacets make(BFacets base, String key, BObject value)
  {
    BFacets f = new BFacets();
    f.map.putAll(base.map);
    f.map.put(key, value);
    return f;
  }

  public BObject get(String key) { return map.get(key); }
  public BFacets getFacets() { return this; }

  public boolean getb(String key, boolean def)
  {
    BObject v = get(key);
    return v instanceof BBoolean ? ((BBoolean)v).getBoolean() : def;
  }
  public String[] list() { return map.keySet().toArray(new String[0]); }
  public boolean isNull() { return map.isEmpty(); }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }
  public int hashCode() { return map.hashCode(); }
  public String toString() { return map.toString(); }

  /** key=type=value triples joined by '&', each part URL-encoded */
  public String encodeToString()
  {
    // Niagara's BFacets uses a different text form, with short type codes and '|' between entries,
    // so strings from this stub and from Niagara do not decode in each other.
    StringBuilder s = new StringBuilder();
    for (String k : map.keySet())
      s.append(s.length() == 0 ? "" : "&").append(enc(k)).append('=').append(enc(map.get(k).getType().toString()))
        .append('=').append(enc(((BSimple)map.get(k)).encodeToString()));
    return s.toString();
  }

  public BObject decodeFromString(String s)
    throws java.io.IOException
  {
    BFacets f = NULL;
    for (String kv : s.split("&"))
    {
      if (kv.isEmpty()) continue;
      String[] p = kv.split("=", 3);
      f = make(f, dec(p[0]), ((BSimple)Sys.getType(dec(p[1])).getInstance()).decodeFromString(dec(p[2])));
    }
    return f;
  }

  private static String enc(String s) { return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8); }
  private static String dec(String s) { return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8); }

  public static final BFacets NULL = new BFacets();
  public static final BFacets DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BFacets.class);
  public Type getType() { return TYPE; }

  private final LinkedHashMap<String, BObject> map = new LinkedHashMap<>();
}
