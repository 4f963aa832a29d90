// Stand-in for Niagara's javax.baja.sys.BComplex: a value made of slots, with typed get and set,
// per-slot flags and facets, a parent and a name.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class BComplex extends BValue
{
////////////////////////////////////////////////////////////////
// Slot declaration
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue def)
  {
    return newProperty(flags, def, null);
  }

  protected static Property newProperty(int flags, BValue def, BFacets facets)
  {
    return new Property(null, flags, def, facets, caller());
  }

  protected static Property newProperty(int flags, String def, BFacets facets) { return new Property(null, flags, BString.make(def), facets, caller()); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return new Property(null, flags, BBoolean.make(def), facets, caller()); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return new Property(null, flags, BInteger.make(def), facets, caller()); }
  protected static Property newProperty(int flags, long def, BFacets facets) { return new Property(null, flags, BLong.make(def), facets, caller()); }
  protected static Property newProperty(int flags, float def, BFacets facets) { return new Property(null, flags, BFloat.make(def), facets, caller()); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return new Property(null, flags, BDouble.make(def), facets, caller()); }

  protected static Property newProperty(int flags, boolean def) { return new Property(null, flags, BBoolean.make(def), null, caller()); }
  protected static Property newProperty(int flags, int def) { return new Property(null, flags, BInteger.make(def), null, caller()); }

  protected static Action newAction(int flags)
  {
    return newAction(flags, null, null);
  }

  protected static Action newAction(int flags, BFacets facets)
  {
    return newAction(flags, null, facets);
  }

  protected static Action newAction(int flags, BValue paramDefault, BFacets facets)
  {
    return new Action(flags, paramDefault, facets, caller());
  }

  protected static Topic newTopic(int flags)
  {
    return newTopic(flags, null);
  }

  protected static Topic newTopic(int flags, BFacets facets)
  {
    return new Topic(flags, null, facets, caller());
  }

  private static Class caller()
  {
    return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
                  .filter(c -> c != BComplex.class && c != BComponent.class).findFirst().get());
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  synchronized LinkedHashMap<String, Slot> slots()
  {
    if (slotMap == null && getType() != null)
      slotMap = new LinkedHashMap<>(getType().getSlots());
    return slotMap == null ? new LinkedHashMap<>() : slotMap;
  }

  public Slot getSlot(String name) { return slots().get(name); }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Property ? (Property)s : null;
  }

  public Action getAction(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Action ? (Action)s : null;
  }

  public Topic getTopic(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Topic ? (Topic)s : null;
  }

  public SlotCursor getSlots() { return new SlotCursor(this, slotsOf(Slot.class)); }
  public SlotCursor getProperties() { return new SlotCursor(this, slotsOf(Property.class)); }

  public Slot[] getSlotsArray() { return slotsOf(Slot.class).toArray(new Slot[0]); }
  public Property[] getPropertiesArray() { return slotsOf(Property.class).toArray(new Property[0]); }
  public Action[] getActionsArray() { return slotsOf(Action.class).toArray(new Action[0]); }
  public Topic[] getTopicsArray() { return slotsOf(Topic.class).toArray(new Topic[0]); }

  public Property[] getFrozenPropertiesArray()
  {
    ArrayList<Property> a = new ArrayList<>();
    for (Property p : slotsOf(Property.class)) if (p.isFrozen()) a.add(p);
    return a.toArray(new Property[0]);
  }

  public Property[] getDynamicPropertiesArray()
  {
    ArrayList<Property> a = new ArrayList<>();
    for (Property p : slotsOf(Property.class)) if (p.isDynamic()) a.add(p);
    return a.toArray(new Property[0]);
  }

  <T extends Slot> ArrayList<T> slotsOf(Class<T> kind)
  {
    ArrayList<T> a = new ArrayList<>();
    synchronized (this) { for (Slot s : slots().values()) if (kind.isInstance(s)) a.add(kind.cast(s)); }
    return a;
  }

  /** The property values that are instances of c, as an array of c */
  public Object[] getChildren(Class c)
  {
    ArrayList a = new ArrayList();
    for (Property p : slotsOf(Property.class))
    {
      BValue v = get(p);
      if (c.isInstance(v)) a.add(v);
    }
    return a.toArray((Object[])Array.newInstance(c, a.size()));
  }

  /** The child components, in slot order */
  public BComponent[] getChildComponents()
  {
    return (BComponent[])getChildren(BComponent.class);
  }

  /** Slots are all loaded up front here */
  public void loadSlots() { }

  Property slotOrFail(Slot s)
  {
    Slot mine = getSlot(s.getName());
    if (!(mine instanceof Property)) throw new NoSuchSlotException(s.getName() + " in " + getType());
    return (Property)mine;
  }

////////////////////////////////////////////////////////////////
// Flags and facets
////////////////////////////////////////////////////////////////

  public int getFlags(Slot slot)
  {
    Integer f = flags.get(slot.getName());
    return f == null ? slot.getDefaultFlags() : f;
  }

  public void setFlags(Slot slot, int f) { setFlags(slot, f, null); }

  public void setFlags(Slot slot, int f, Context cx)
  {
    // Only records the flags: cx is ignored and no change event is fired, unlike Niagara, which
    // reports a flags change on components.
    flags.put(slot.getName(), f);
  }

  public BFacets getSlotFacets(Slot slot)
  {
    BFacets f = facets.get(slot.getName());
    return f == null ? slot.getFacets() : f;
  }

  public void setFacets(Slot slot, BFacets f) { setFacets(slot, f, null); }

  public void setFacets(Slot slot, BFacets f, Context cx)
  {
    // As with flags, the facets are stored without any change event, which Niagara fires for
    // components.
    facets.put(slot.getName(), f == null ? BFacets.NULL : f);
  }

////////////////////////////////////////////////////////////////
// Get
////////////////////////////////////////////////////////////////

  /** The value of the named property, or null when there is none */
  public BValue get(String name)
  {
    Property p = getProperty(name);
    return p == null ? null : get(p);
  }

  public BValue get(Property prop)
  {
    Property p = slotOrFail(prop);
    synchronized (this)
    {
      BValue v = values.get(p.getName());
      if (v == null && p.def != null)
      {
        v = p.def.newCopy(true);
        values.put(p.getName(), v);
        if (v instanceof BComplex) ((BComplex)v).parentTo(this, p);
      }
      return v;
    }
  }

  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public long getLong(Property p) { return ((BLong)get(p)).getLong(); }
  public float getFloat(Property p) { return ((BFloat)get(p)).getFloat(); }
  public double getDouble(Property p) { return ((BDouble)get(p)).getDouble(); }
  public String getString(Property p) { return ((BString)get(p)).getString(); }

////////////////////////////////////////////////////////////////
// Set
////////////////////////////////////////////////////////////////

  public void set(String name, BValue v) { set(name, v, null); }

  public void set(String name, BValue v, Context cx)
  {
    Property p = getProperty(name);
    if (p == null) throw new NoSuchSlotException(name);
    set(p, v, cx);
  }

  public void set(Property prop, BValue v) { set(prop, v, null); }

  public void set(Property prop, BValue v, Context cx)
  {
    Property p = slotOrFail(prop);
    if (v == null) throw new NullPointerException("value for " + p.getName());
    BValue old;
    synchronized (this)
    {
      old = values.get(p.getName());
      if (old == v || (old instanceof BSimple && old.equals(v))) return;
      // Throws IllegalArgumentException here, where Niagara throws AlreadyParentedException for a
      // value that already has a parent.
      if (v instanceof BComplex && ((BComplex)v).parent != null)
        throw new IllegalArgumentException("already parented: " + ((BComplex)v).getName());
      values.put(p.getName(), v);
    }
    if (old instanceof BComplex) ((BComplex)old).unparentFrom(this, p, cx);
    if (v instanceof BComplex) ((BComplex)v).parentTo(this, p);
    if (v instanceof BComponent) childParentedIn(p, v, cx);
    fireChanged(p, cx);
  }

  public void setBoolean(Property p, boolean v) { setBoolean(p, v, null); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setInt(Property p, int v) { setInt(p, v, null); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setLong(Property p, long v) { setLong(p, v, null); }
  public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
  public void setFloat(Property p, float v) { setFloat(p, v, null); }
  public void setFloat(Property p, float v, Context cx) { set(p, BFloat.make(v), cx); }
  public void setDouble(Property p, double v) { setDouble(p, v, null); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setString(Property p, String v) { setString(p, v, null); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

////////////////////////////////////////////////////////////////
// Dynamic slots (public on BComponent and BVector)
////////////////////////////////////////////////////////////////

  /**
   * Add a dynamic slot. A null name takes the value's type name;
   * a name ending in '?' gets a free name made from it. A BAction
   * value makes an action slot.
   */
  Property doAdd(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    if (v instanceof BComplex && ((BComplex)v).parent != null)
      throw new IllegalArgumentException("already parented: " + ((BComplex)v).getName());
    if (name == null)
    {
      String t = v.getType().getTypeName();
      name = Character.toLowerCase(t.charAt(0)) + t.substring(1) + "?";
    }
    checkLegal(v);
    Property p;
    synchronized (this)
    {
      if (name.endsWith("?"))
      {
        String base = name.substring(0, name.length()-1);
        name = base;
        for (int i=1; getSlot(name) != null; i++) name = base + i;
      }
      checkName(name);
      // A name clash throws BajaRuntimeException here, where Niagara throws
      // DuplicateSlotException.
      if (getSlot(name) != null) throw new BajaRuntimeException("duplicate slot: " + name);
      checkAdding(name, v, flags, facets, cx);
      p = new Property(name, flags, v, facets, null);
      slots().put(name, v instanceof BAction ? new Action(name, flags, (BAction)v, facets) : p);
      values.put(name, v);
    }
    if (v instanceof BComplex) ((BComplex)v).parentTo(this, p);
    onAdded(p, v, cx);
    return p;
  }

  /** A slot name may not be empty or hold a path separator */
  static void checkName(String name)
  {
    // Only empty names and the two separators are refused here; Niagara accepts only names that
    // are valid slot names under its SlotPath escaping rules.
    if (name.isEmpty() || name.contains("/") || name.contains("|"))
      throw new IllegalNameException(name);
  }

  void doRemove(Slot slot, Context cx)
  {
    Slot p = getSlot(slot.getName());
    if (p == null || !p.isDynamic()) throw new NoSuchSlotException("no dynamic slot " + slot.getName());
    BValue old;
    synchronized (this)
    {
      slots().remove(p.getName());
      old = values.remove(p.getName());
      flags.remove(p.getName());
      facets.remove(p.getName());
    }
    Property prop = p instanceof Property ? (Property)p : new Property(p.getName(), p.flags, old, p.facets, null);
    if (old instanceof BComplex) ((BComplex)old).unparentFrom(this, prop, cx);
    onRemoved(prop, old, cx);
  }

  void checkLegal(BValue v) { }
  void checkAdding(String name, BValue v, int flags, BFacets facets, Context cx) { }
  void onAdded(Property p, BValue v, Context cx) { }
  void onRemoved(Property p, BValue old, Context cx) { }

////////////////////////////////////////////////////////////////
// Parent and name
////////////////////////////////////////////////////////////////

  public BComplex getParent() { return parent; }
  public Property getPropertyInParent() { return propInParent; }
  public String getName() { return propInParent == null ? null : propInParent.getName(); }
  public String getTypeDisplayName(Context cx) { return getType().getDisplayName(cx); }
  public String getDisplayName(Context cx)
  {
    if (getName() == null) return getType().getDisplayName(cx);
    // Gives the raw slot name here, whereas Niagara unescapes the name for display.
    return this instanceof BIMixIn ? ((BIMixIn)this).getDisplayNameInParent(cx) : getName();
  }

  public javax.baja.naming.SlotPath getSlotPath() { return new javax.baja.naming.SlotPath(toPathString()); }

  /** The names from the root down, as "/a/b" */
  public String toPathString()
  {
    if (parent == null) return "/";
    String up = parent.toPathString();
    return (up.endsWith("/") ? up : up + "/") + getName();
  }

  void parentTo(BComplex p, Property prop)
  {
    this.parent = p;
    this.propInParent = prop;
  }

  void unparentFrom(BComplex p, Property prop, Context cx)
  {
    this.parent = null;
    this.propInParent = null;
  }

  /** Changes reach the component that holds this value */
  void fireChanged(Property p, Context cx)
  {
    if (parent != null) parent.fireChanged(propInParent, cx);
  }

  void childParentedIn(Property p, BValue v, Context cx) { }

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  public BValue newCopy(boolean exact)
  {
    BComplex c = (BComplex)getType().getInstance();
    copyInto(c, exact);
    return c;
  }

  void copyInto(BComplex c, boolean exact)
  {
    for (Action a : slotsOf(Action.class))
      if (a.impl != null) c.doAdd(a.getName(), a.impl.newCopy(exact), getFlags(a), getSlotFacets(a), null);
    for (Property p : slotsOf(Property.class))
    {
      BValue v = get(p).newCopy(exact);
      if (p.isFrozen())
      {
        synchronized (c) { c.slots(); c.values.put(p.getName(), v); }
        if (v instanceof BComplex) ((BComplex)v).parentTo(c, c.getProperty(p.getName()));
      }
      else
        c.doAdd(p.getName(), v, getFlags(p), getSlotFacets(p), null);
      if (flags.containsKey(p.getName())) c.flags.put(p.getName(), flags.get(p.getName()));
      if (facets.containsKey(p.getName())) c.facets.put(p.getName(), facets.get(p.getName()));
    }
  }

  /** Same type, same slots, equivalent values */
  public boolean equivalent(Object o)
  {
    if (!(o instanceof BComplex) || ((BComplex)o).getType() != getType()) return false;
    BComplex c = (BComplex)o;
    Property[] mine = getPropertiesArray();
    if (mine.length != c.getPropertiesArray().length) return false;
    for (Property p : mine)
    {
      Property q = c.getProperty(p.getName());
      if (q == null || !get(p).equivalent(c.get(q))) return false;
      if (getFlags(p) != c.getFlags(q) || !getSlotFacets(p).equals(c.getSlotFacets(q))) return false;
    }
    return true;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private LinkedHashMap<String, Slot> slotMap;
  final HashMap<String, BValue> values = new HashMap<>();
  final HashMap<String, Integer> flags = new HashMap<>();
  final HashMap<String, BFacets> facets = new HashMap<>();
  BComplex parent;
  Property propInParent;
}
