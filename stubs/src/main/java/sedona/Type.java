// Stand-in for the Sedona Framework's sedona.Type: a component type of a kit, or a predefined value type.
package sedona;

import java.util.ArrayList;

public final class Type
{
  /** A type of a kit; slots are set by the schema when it is built */
  Type(Kit kit, int id, String name)
  {
    this.kit = kit;
    this.id = id;
    this.name = name;
    this.qname = kit.name + "::" + name;
  }

  /** A predefined value type */
  private Type(int id, String name)
  {
    this.kit = null;
    this.id = id;
    this.name = name;
    this.qname = name.contains("::") ? name : "sys::" + name;
    this.slots = new Slot[0];
  }

  /** The slot with that id (index), or null */
  public Slot slot(int id) { return id >= 0 && id < slots.length ? slots[id] : null; }

  /** The slot with that name, or null */
  public Slot slot(String name)
  {
    for (Slot s : slots) if (s.name.equals(name)) return s;
    return null;
  }

  /** The config properties, in slot order */
  public Slot[] configProps()
  {
    ArrayList<Slot> r = new ArrayList<>();
    for (Slot s : slots) if (s.isConfig()) r.add(s);
    return r.toArray(new Slot[0]);
  }

  /** This type, or one it derives from, is t */
  public boolean is(Type t)
  {
    for (Type x = this; x != null; x = x.base) if (x.qname.equals(t.qname)) return true;
    return false;
  }

  public String toString() { return qname; }

  /** The name of a predefined type id, or null */
  public static String predefinedName(int id)
  {
    Type t = predefined(id);
    return t == null ? null : t.name;
  }

  /** The predefined type of that id, or null */
  static Type predefined(int id)
  {
    for (Type t : PREDEFINED) if (t.id == id) return t;
    return null;
  }

  /** The predefined type of that name (as in predefinedName, or its qname), or null */
  static Type predefined(String name)
  {
    for (Type t : PREDEFINED) if (t.name.equals(name) || t.qname.equals(name)) return t;
    return null;
  }

  private static final Type[] PREDEFINED =
  {
    new Type(0, "void"), new Type(1, "bool"), new Type(2, "byte"), new Type(3, "short"),
    new Type(4, "int"), new Type(5, "long"), new Type(6, "float"), new Type(7, "double"),
    new Type(8, "sys::Buf"), new Type(Str.ID, "sys::Str"),
  };

  /** The kit, null for predefined types */
  public final Kit kit;
  /** The id within the kit, or the predefined type id */
  public final int id;
  public final String name;
  public final String qname;
  /** The type this one derives from, or null */
  public Type base;
  /** All slots, inherited first; a slot's id is its index */
  public Slot[] slots;
}
