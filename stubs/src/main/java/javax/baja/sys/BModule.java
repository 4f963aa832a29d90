// Stand-in for Niagara's javax.baja.sys.BModule: a module, known by its name.
package javax.baja.sys;

public final class BModule extends BObject
{
  public static BModule make(String name) { return new BModule(name); }
  private BModule(String name) { this.name = name; }

  public String getModuleName() { return name; }
  public String toString() { return name; }

  public static final Type TYPE = Sys.loadType(BModule.class);
  public Type getType() { return TYPE; }

  private final String name;
}
