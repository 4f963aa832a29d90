// Stand-in for Niagara's javax.baja.sys.BFacets: an immutable map of names to values.
package javax.baja.sys;

import java.util.LinkedHashMap;

public final class BFacets extends BSimple
{
  public static final String FIELD_EDITOR = "fieldEditor";
  public static final String FIELD_WIDTH = "fieldWidth";

  public static BFacets make(String key, BObject value) { return make(NULL, key, value); }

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
  public String[] list() { return map.keySet().toArray(new String[0]); }
  public boolean isNull() { return map.isEmpty(); }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }
  public int hashCode() { return map.hashCode(); }
  public String toString() { return map.toString(); }

  public static final BFacets NULL = new BFacets();
  public static final BFacets DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BFacets.class);
  public Type getType() { return TYPE; }

  private final LinkedHashMap<String, BObject> map = new LinkedHashMap<>();
}
