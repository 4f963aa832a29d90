// Stand-in for Niagara's javax.baja.registry.TypeInfo: a registry entry for one type.
package javax.baja.registry;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class TypeInfo
{
  public TypeInfo(String typeSpec, String className)
  {
    this.typeSpec = typeSpec;
    this.className = className;
  }

  public String getTypeSpec() { return typeSpec; }

  public Type getType() { return Sys.loadType(Sys.loadClass(className)); }

  public boolean is(Type t) { return getType().is(t); }

  public BObject getInstance() { return getType().getInstance(); }

  public String toString() { return typeSpec; }

  final String typeSpec;
  final String className;
}
