// Stand-in for Niagara's javax.baja.sys.BValue: a value that a property can hold.
package javax.baja.sys;

public abstract class BValue extends BObject
{
  public BValue newCopy() { return newCopy(false); }

  public abstract BValue newCopy(boolean exact);

  public boolean equivalent(Object o) { return equals(o); }
}
