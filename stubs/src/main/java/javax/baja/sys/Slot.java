// Stand-in for Niagara's javax.baja.sys.Slot: a named member of a complex (property, action or topic).
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class Slot
{
  Slot(int flags, BFacets facets, Class declaringClass)
  {
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.declaringClass = declaringClass;
  }

  /** Frozen slots take the name of the static field that holds them */
  public String getName()
  {
    if (name == null && declaringClass != null)
    {
      for (Field f : declaringClass.getDeclaredFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
        try
        {
          f.setAccessible(true);
          if (f.get(null) == this) name = f.getName();
        }
        catch (IllegalAccessException e) { }
      }
    }
    return name;
  }

  public int getDefaultFlags() { return flags; }
  public int getFlags() { return flags; }
  public BFacets getFacets() { return facets; }

  public boolean isFrozen() { return declaringClass != null; }
  public boolean isDynamic() { return declaringClass == null; }

  public boolean isProperty() { return this instanceof Property; }
  public boolean isAction() { return this instanceof Action; }
  public boolean isTopic() { return this instanceof Topic; }
  public Property asProperty() { return (Property)this; }
  public Action asAction() { return (Action)this; }
  public Topic asTopic() { return (Topic)this; }

  public String toString() { return getName(); }

  String name;
  final int flags;
  final BFacets facets;
  final Class declaringClass;
}
