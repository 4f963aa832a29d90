// Stand-in for Niagara's javax.baja.sys.BIBoolean: a value readable as a boolean.
package javax.baja.sys;

public interface BIBoolean extends BInterface
{
  public boolean getBoolean();

  public static final Type TYPE = Sys.loadType(BIBoolean.class);
}
