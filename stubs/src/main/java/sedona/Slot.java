// Stand-in for the Sedona Framework's sedona.Slot: a property or action of a type.
package sedona;

public final class Slot
{
  public static final int ACTION = 0x01;
  public static final int CONFIG = 0x02;
  public static final int AS_STR = 0x04;

  public Slot(int id, String name, Type type, int flags, Facets facets, Value def)
  {
    this.id = id;
    this.name = name;
    this.type = type;
    this.flags = flags;
    this.facets = facets;
    this.def = def;
  }

  public boolean isAction() { return (flags & ACTION) != 0; }
  public boolean isConfig() { return !isAction() && (flags & CONFIG) != 0; }
  public boolean isAsStr() { return !isAction() && (flags & AS_STR) != 0; }

  public Value def() { return def; }

  public String toString() { return name; }

  /** The index of the slot in its type */
  public final int id;
  public final String name;
  /** The value type (a predefined type), or the argument type of an action */
  public final Type type;
  public final int flags;
  public final Facets facets;
  /** The default value, null for actions */
  public final Value def;
}
