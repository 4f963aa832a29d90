// Stand-in for Niagara's javax.baja.util.CannotValidateException: a value or a request that does not
// pass validation.
package javax.baja.util;

import javax.baja.sys.BajaRuntimeException;

public class CannotValidateException extends BajaRuntimeException
{
  public CannotValidateException(String msg) { super(msg); }
  public CannotValidateException(String msg, Throwable cause) { super(msg, cause); }
}
