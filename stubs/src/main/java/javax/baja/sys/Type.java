// Stand-in for Niagara's javax.baja.sys.Type: a class's type name and its frozen slots.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.baja.registry.TypeInfo;

public class Type
{
  Type(Class c)
  {
    this.cls = c;
    String spec = Sys.registry().typeSpecOf(c);
    if (spec == null) spec = defaultModule(c) + ":" + defaultName(c);
    this.spec = spec;
  }

  /**
   * Niagara takes a type's module from its module; when this stub's registry knows no spec, it
   * guesses from the package, so javax.baja.ui.BFrame becomes ui:Frame instead of bajaui:Frame.
   */
  private static String defaultModule(Class c)
  {
    String[] p = c.getPackage().getName().split("\\.");
    if (p[0].equals("javax") && p.length > 2)
      return p[2].equals("sys") || p[2].equals("util") || p[2].equals("status") || p[2].equals("naming") ? "baja" : p[2];
    return p.length > 2 ? p[2] : p[p.length-1];
  }

  private static String defaultName(Class c)
  {
    String n = c.getSimpleName();
    return n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
  }

  public String getModuleName() { return spec.substring(0, spec.indexOf(':')); }
  public String getTypeName() { return spec.substring(spec.indexOf(':') + 1); }
  public Class getTypeClass() { return cls; }
  public String toString() { return spec; }

  /**
   * Niagara looks the display name up in the module's lexicon, while this stub always gives the
   * bare type name.
   */
  public String getDisplayName(Context cx) { return getTypeName(); }

  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }

  public boolean isAbstract() { return Modifier.isAbstract(cls.getModifiers()); }

  public javax.baja.util.BTypeSpec getTypeSpec() { return javax.baja.util.BTypeSpec.make(spec); }

  public BModule getModule() { return BModule.make(getModuleName()); }

  public TypeInfo getTypeInfo() { return new TypeInfo(spec, cls.getName()); }

  /** A new instance; a simple type answers its DEFAULT */
  public BObject getInstance()
  {
    try
    {
      if (BSimple.class.isAssignableFrom(cls))
      {
        Field f = cls.getField("DEFAULT");
        return (BObject)f.get(null);
      }
      java.lang.reflect.Constructor k = cls.getDeclaredConstructor();
      k.setAccessible(true);
      return (BObject)k.newInstance();
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException("cannot make an instance of " + spec, e);
    }
  }

  /** The frozen slots: those of the superclasses first, a redeclared one in its first place */
  LinkedHashMap<String, Slot> getSlots()
  {
    if (slots != null) return slots;
    LinkedHashMap<String, Slot> map = new LinkedHashMap<>();
    ArrayList<Class> chain = new ArrayList<>();
    for (Class k = cls; k != null && k != Object.class; k = k.getSuperclass()) chain.add(0, k);
    for (Class k : chain)
    {
      for (Field f : k.getDeclaredFields())
      {
        int m = f.getModifiers();
        if (!Modifier.isStatic(m) || !Modifier.isPublic(m) || !Slot.class.isAssignableFrom(f.getType())) continue;
        try
        {
          Slot s = (Slot)f.get(null);
          if (s == null) continue;
          if (s.name == null) s.name = f.getName();
          map.put(f.getName(), s);
        }
        catch (IllegalAccessException e) { }
      }
    }
    return slots = map;
  }

  final Class cls;
  final String spec;
  private LinkedHashMap<String, Slot> slots;
}
