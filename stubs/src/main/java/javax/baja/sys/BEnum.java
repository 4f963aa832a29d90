// Stand-in for Niagara's javax.baja.sys.BEnum: an ordinal with a tag from a range.
package javax.baja.sys;

public abstract class BEnum extends BSimple implements BIEnum
{
  public abstract int getOrdinal();
  public abstract BEnumRange getRange();

  public String getTag() { return getRange().getTag(getOrdinal()); }
  public BEnum getEnum() { return this; }
  public String toString() { return getTag(); }
}
