// Stand-in for Niagara's javax.baja.sys.BNumber: the numeric simples.
package javax.baja.sys;

public abstract class BNumber extends BSimple implements BINumeric
{
  public abstract double getDouble();
  public int getInt() { return (int)getDouble(); }
  public long getLong() { return (long)getDouble(); }
  public float getFloat() { return (float)getDouble(); }
  public double getNumeric() { return getDouble(); }

  public boolean equals(Object o) { return o != null && o.getClass() == getClass() && Double.compare(((BNumber)o).getDouble(), getDouble()) == 0; }
  public int hashCode() { return Double.hashCode(getDouble()); }
}
