// Stand-in for Niagara's javax.baja.sys.NotRunningException.
package javax.baja.sys;

public class NotRunningException extends BajaRuntimeException
{
  public NotRunningException() { }
  public NotRunningException(String msg) { super(msg); }
  public NotRunningException(String msg, Throwable cause) { super(msg, cause); }
  public NotRunningException(Throwable cause) { super(cause); }
}
