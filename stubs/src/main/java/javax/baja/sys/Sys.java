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

  /** The class from the module, or null where it isn't installed */
  public static Class loadClass(String module, String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
  }

  /** The running station, or null (as in Workbench) */
  /** The user's Niagara home: the folder of system property niagara.userHome, by default <java.io.tmpdir>/niagara-user (made when missing) */
  public static java.io.File getUserHome()
  {
    String home = System.getProperty("niagara.userHome");
    java.io.File f = home != null ? new java.io.File(home) : new java.io.File(System.getProperty("java.io.tmpdir"), "niagara-user");
    f.mkdirs();
    return f;
  }

  public static BStation getStation() { return BStation.current; }

  public static boolean atSteadyState() { return BStation.steady; }

  public static javax.baja.license.LicenseManager getLicenseManager() { return new javax.baja.license.LicenseManager(); }

  /** The first service of the running station that serves the type */
  public static BComponent getService(Type type)
  {
    if (BStation.current != null)
      for (BIService s : BStation.current.services())
        for (Type t : s.getServiceTypes())
          if (t.is(type)) return (BComponent)s;
    throw new ServiceNotFoundException(String.valueOf(type));
  }

  /** The type with the spec module:Name */
  public static Type getType(String typeSpec)
  {
    javax.baja.registry.TypeInfo info = registry().getType(typeSpec);
    if (info != null) return info.getType();
    for (Type t : types.values()) if (t.toString().equals(typeSpec)) return t;
    throw new TypeNotFoundException(typeSpec);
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
