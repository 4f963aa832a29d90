// Stand-in for Niagara's javax.baja.util.BTypeSpec: a "module:TypeName" type reference.
package javax.baja.util;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.TypeNotFoundException;

public final class BTypeSpec extends BSimple
{
  public static BTypeSpec make(String spec) { return new BTypeSpec(spec); }
  private BTypeSpec(String spec) { this.spec = spec; }

  /** The type the registry holds under this spec */
  public Type getResolvedType()
  {
    TypeInfo info = Sys.getRegistry().getType(spec);
    if (info == null) throw new TypeNotFoundException(spec);
    return info.getType();
  }

  public String toString() { return spec; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BTypeSpec && ((BTypeSpec)o).spec.equals(spec); }
  public int hashCode() { return spec.hashCode(); }

  public static final BTypeSpec DEFAULT = new BTypeSpec("baja:Object");
  public static final Type TYPE = Sys.loadType(BTypeSpec.class);
  public Type getType() { return TYPE; }

  private final String spec;
}
