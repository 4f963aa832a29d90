// Stand-in for Niagara's javax.baja.sys.Sys: types, the registry and the class loader.
package javax.baja.sys;

import java.util.concurrent.ConcurrentHashMap;

import javax.baja.registry.Registry;

public final class Sys
{
  public static Type loadType(Class c)
  {
    return types.computeIfAbsent(c, Type::new);
  }

  public static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new TypeNotFoundException(name);
    }
  }

  public static Registry getRegistry() { return registry(); }

  static synchronized Registry registry()
  {
    if (registry == null) registry = new Registry();
    return registry;
  }

  private static final ConcurrentHashMap<Class, Type> types = new ConcurrentHashMap<>();
  private static Registry registry;

  private Sys() { }
}
