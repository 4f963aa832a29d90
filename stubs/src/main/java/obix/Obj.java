// Stand-in for the oBIX toolkit's obix.Obj: an oBIX object with a name and a null flag; its binary code
// (BinObix) says which kind of value it is.
package obix;

public abstract class Obj
{
  protected Obj(String name) { this.name = name; }

  public boolean isNull() { return isNull; }
  public void setNull(boolean isNull) { this.isNull = isNull; }

  /** The BinObix code of the kind (Bool 8, Int 12, Real 16, Str 20, Uri 24) */
  public abstract int getBinCode();

  /** The XML element name of the kind */
  public abstract String getElement();

  public boolean getBool() { throw new UnsupportedOperationException(getElement() + " is not a bool"); }
  public long getInt() { throw new UnsupportedOperationException(getElement() + " is not an int"); }
  public double getReal() { throw new UnsupportedOperationException(getElement() + " is not a real"); }
  public String getStr() { throw new UnsupportedOperationException(getElement() + " is not a str"); }

  public abstract String toDisplayString();

  public String toString() { return getElement() + (name == null ? "" : " " + name) + " " + (isNull ? "null" : toDisplayString()); }

  private final String name;
  private boolean isNull;
}
