// Stand-in for Niagara's javax.baja.sys.BString.
package javax.baja.sys;

public final class BString extends BSimple implements javax.baja.data.BIDataValue
{
  public static BString make(String s) { return s.isEmpty() ? DEFAULT : new BString(s); }
  private BString(String s) { this.s = s; }

  public String getString() { return s; }
  public String toString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BString && ((BString)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  public static final BString DEFAULT = new BString("");
  public static final Type TYPE = Sys.loadType(BString.class);
  public Type getType() { return TYPE; }

  private final String s;
}
