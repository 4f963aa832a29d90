// Stand-in for Niagara's javax.baja.sys.BFrozenEnum: an enum whose ordinals and tags are the
// subclass's singletons, each tagged with the name of the static field that holds it.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class BFrozenEnum extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }
  public BObject decodeFromString(String s) { return getRange().get(s); }

  public BEnumRange getRange()
  {
    BEnumRange r = ranges.get(getClass());
    if (r != null) return r;
    BEnumRange range = new BEnumRange();
    for (Field f : getClass().getDeclaredFields())
    {
      int m = f.getModifiers();
      if (!Modifier.isStatic(m) || !Modifier.isPublic(m) || f.getType() != getClass()) continue;
      try
      {
        BFrozenEnum e = (BFrozenEnum)f.get(null);
        if (e != null && !range.isOrdinal(e.ordinal)) range.put(e.ordinal, f.getName(), e);
      }
      catch (IllegalAccessException x) { }
    }
    ranges.put(getClass(), range);
    return range;
  }

  public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((BFrozenEnum)o).ordinal == ordinal; }
  public int hashCode() { return ordinal; }

  private static final java.util.concurrent.ConcurrentHashMap<Class, BEnumRange> ranges = new java.util.concurrent.ConcurrentHashMap<>();
  private final int ordinal;
}
