// Stand-in for Niagara's javax.baja.security.PermissionException: the user lacks the right.
package javax.baja.security;

import javax.baja.sys.BajaRuntimeException;

public class PermissionException extends BajaRuntimeException
{
  public PermissionException(String msg) { super(msg); }
}
