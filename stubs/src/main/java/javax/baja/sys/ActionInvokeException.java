// Stand-in for Niagara's javax.baja.sys.ActionInvokeException.
package javax.baja.sys;

public class ActionInvokeException extends BajaRuntimeException
{
  public ActionInvokeException() { }
  public ActionInvokeException(String msg) { super(msg); }
  public ActionInvokeException(String msg, Throwable cause) { super(msg, cause); }
  public ActionInvokeException(Throwable cause) { super(cause); }
}
