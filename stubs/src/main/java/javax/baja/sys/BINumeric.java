// Stand-in for Niagara's javax.baja.sys.BINumeric: a value readable as a number.
package javax.baja.sys;

public interface BINumeric extends BInterface
{
  public double getNumeric();

  public static final Type TYPE = Sys.loadType(BINumeric.class);
}
