// Stand-in for Niagara's javax.baja.sys.BEnumRange: the ordinals and tags an enum may take.
package javax.baja.sys;

import java.util.LinkedHashMap;

public final class BEnumRange extends BSimple implements javax.baja.data.BIDataValue
{
  /** Tags with ordinals 0, 1, 2, ... */
  public static BEnumRange make(String[] tags)
  {
    int[] ords = new int[tags.length];
    for (int i=0; i<ords.length; i++) ords[i] = i;
    return make(ords, tags);
  }

  public static BEnumRange make(int[] ordinals, String[] tags)
  {
    BEnumRange r = new BEnumRange();
    for (int i=0; i<ordinals.length; i++) r.put(ordinals[i], tags[i], null);
    return r;
  }

  BEnumRange() { }

  void put(int ordinal, String tag, BEnum frozen)
  {
    tags.put(ordinal, tag);
    if (frozen != null) this.frozen.put(ordinal, frozen);
  }

  public int[] getOrdinals() { return tags.keySet().stream().mapToInt(Integer::intValue).toArray(); }
  public boolean isOrdinal(int ordinal) { return tags.containsKey(ordinal); }
  public boolean isTag(String tag) { return tags.containsValue(tag); }
  /**
   * Ignores the context and returns the plain tag. Niagara can give lexicon-based display text
   * here.
   */
  public String getDisplayTag(int ordinal, Context cx) { return getTag(ordinal); }
  public String getTag(int ordinal) { return tags.containsKey(ordinal) ? tags.get(ordinal) : String.valueOf(ordinal); }

  /** The enum for the ordinal; an ordinal outside the range is refused unless dynamic is true */
  public BEnum get(int ordinal, boolean dynamic)
  {
    if (frozen.containsKey(ordinal)) return frozen.get(ordinal);
    if (!isOrdinal(ordinal) && (!dynamic || !frozen.isEmpty()))
      throw new IllegalArgumentException("ordinal " + ordinal + " not in " + this);
    return BDynamicEnum.make(ordinal, this);
  }

  public BEnum get(int ordinal) { return get(ordinal, true); }

  public BEnum get(String tag)
  {
    for (java.util.Map.Entry<Integer, String> e : tags.entrySet())
      if (e.getValue().equals(tag)) return get(e.getKey(), false);
    throw new IllegalArgumentException("tag " + tag + " not in " + this);
  }

  public boolean equals(Object o) { return o instanceof BEnumRange && ((BEnumRange)o).tags.equals(tags); }
  public int hashCode() { return tags.hashCode(); }
  public String toString() { return tags.toString(); }

  public static final BEnumRange DEFAULT = new BEnumRange();
  public static final Type TYPE = Sys.loadType(BEnumRange.class);
  public Type getType() { return TYPE; }

  private final LinkedHashMap<Integer, String> tags = new LinkedHashMap<>();
  private final LinkedHashMap<Integer, BEnum> frozen = new LinkedHashMap<>();
}
