// Stand-in for Niagara's javax.baja.sys.BInterface: the marker of Baja interfaces.
package javax.baja.sys;

public interface BInterface
{
  public Type getType();

  public default BObject asObject() { return (BObject)this; }
}
