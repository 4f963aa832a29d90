// Stand-in for the Sedona Framework's sedona.Component: a component of a Sedona app: id, name, type and
// the values of its properties (indexed by slot id).
package sedona;

public abstract class Component
{
  protected Component(Type type)
  {
    this.type = type;
    this.values = new Value[type.slots.length];
    for (int i = 0; i < values.length; ++i) values[i] = type.slots[i].def;
  }

  public int id() { return id; }
  public String name() { return name; }

  public abstract Component[] children();

  /** The child of that name, or null */
  public Component getChild(String name)
  {
    for (Component c : children()) if (name.equals(c.name())) return c;
    return null;
  }

  /** The slot of that name, or null */
  public Slot slot(String name) { return type.slot(name); }

  public Value get(Slot slot) { return values[slot.id]; }

  public void set(Slot slot, Value v) { values[slot.id] = v; }

  /** The value of the property of that name */
  public Value get(String slotName)
  {
    Slot s = slot(slotName);
    if (s == null) throw new IllegalArgumentException("no slot " + type + "." + slotName);
    return get(s);
  }

  public String getStr(String slotName) { return get(slotName).encodeString(); }
  public int getInt(String slotName) { return Integer.parseInt(get(slotName).encodeString()); }
  public float getFloat(String slotName) { return java.lang.Float.parseFloat(get(slotName).encodeString()); }
  public double getDouble(String slotName) { return java.lang.Double.parseDouble(get(slotName).encodeString()); }

  public void set(String slotName, Value v)
  {
    Slot s = slot(slotName);
    if (s == null) throw new IllegalArgumentException("no slot " + type + "." + slotName);
    set(s, v);
  }

  /** A Sedona name: an ASCII letter, then letters, digits or '_', 7 characters at most (the app's name field) */
  public static void assertName(String name)
  {
    if (checkName(name) != null) throw new IllegalArgumentException("invalid Sedona name: " + name);
  }

  /** Why the name is not a Sedona name, or null when it is */
  public static String checkName(String name)
  {
    boolean ok = name != null && name.length() >= 1 && name.length() <= 7;
    for (int i = 0; ok && i < name.length(); ++i)
    {
      char c = name.charAt(i);
      ok = c < 128 && (Character.isLetter(c) || (i > 0 && (Character.isDigit(c) || c == '_')));
    }
    return ok ? null : "invalid Sedona name: " + name;
  }

  public String toString() { return name + " [" + id + "] " + type; }

  public final Type type;
  protected int id = -1;
  protected String name;
  protected final Value[] values;
}
