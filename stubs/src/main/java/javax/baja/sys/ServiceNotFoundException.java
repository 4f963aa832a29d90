// Stand-in for Niagara's javax.baja.sys.ServiceNotFoundException.
package javax.baja.sys;

public class ServiceNotFoundException extends BajaRuntimeException
{
  public ServiceNotFoundException() { }
  public ServiceNotFoundException(String msg) { super(msg); }
  public ServiceNotFoundException(String msg, Throwable cause) { super(msg, cause); }
  public ServiceNotFoundException(Throwable cause) { super(cause); }
}
