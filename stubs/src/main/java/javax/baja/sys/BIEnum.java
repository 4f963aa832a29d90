// Stand-in for Niagara's javax.baja.sys.BIEnum: a value readable as an enum.
package javax.baja.sys;

public interface BIEnum extends BInterface
{
  public BEnum getEnum();
}
