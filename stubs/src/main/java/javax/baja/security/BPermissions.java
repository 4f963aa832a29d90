// Stand-in for Niagara's javax.baja.security.BPermissions: the operator/admin read/write/invoke
// rights a user has on a component; here only admin write is asked.
package javax.baja.security;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPermissions extends BSimple
{
  public static final int ADMIN_WRITE = 0x10;

  private BPermissions(int mask) { this.mask = mask; }

  /**
   * The only right this stub can ask; Niagara asks each.
   */
  public boolean hasAdminWrite() { return (mask & ADMIN_WRITE) != 0; }

  public boolean equals(Object o) { return o instanceof BPermissions && ((BPermissions)o).mask == mask; }
  public int hashCode() { return mask; }
  public String toString() { return Integer.toHexString(mask); }

  /** Every right, as the superuser has */
  public static final BPermissions all = new BPermissions(0x3f);
  public static final BPermissions none = new BPermissions(0);
  public static final BPermissions DEFAULT = none;
  public static final Type TYPE = Sys.loadType(BPermissions.class);
  public Type getType() { return TYPE; }

  private final int mask;
}
