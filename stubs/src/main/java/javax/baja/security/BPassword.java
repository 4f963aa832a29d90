// Stand-in for Niagara's javax.baja.security.BPassword: a password, kept as given.
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPassword extends BSimple
{
  public static BPassword make(String s) { return s.isEmpty() ? DEFAULT : new BPassword(s); }
  private BPassword(String s) { this.s = s; }

  public String getString() { return s; }

  /** Never shows the password */
  public String toString() { return "********"; }
  /**
   * Gives the password as plain text here, whereas Niagara encodes it before it is stored.
   */
  public String encodeToString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BPassword && ((BPassword)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  public static final BPassword DEFAULT = new BPassword("");
  public static final Type TYPE = Sys.loadType(BPassword.class);
  public Type getType() { return TYPE; }

  private final String s;
}
