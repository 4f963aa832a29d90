// Stand-in for Niagara's javax.baja.sys.Property: a slot holding a value.
package javax.baja.sys;

public class Property extends Slot
{
  Property(String name, int flags, BValue def, BFacets facets, Class declaringClass)
  {
    super(flags, facets, declaringClass);
    this.name = name;
    this.def = def;
  }

  public BValue getDefaultValue() { return def; }

  public boolean isEquivalentToDefaultValue(BValue v) { return def.equivalent(v); }

  /** The type of the property's value */
  public Type getType() { return def.getType(); }

  final BValue def;
}
