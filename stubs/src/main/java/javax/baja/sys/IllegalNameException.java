// Stand-in for Niagara's javax.baja.sys.IllegalNameException.
package javax.baja.sys;

public class IllegalNameException extends BajaRuntimeException
{
  public IllegalNameException() { }
  public IllegalNameException(String msg) { super(msg); }
  public IllegalNameException(String msg, Throwable cause) { super(msg, cause); }
  public IllegalNameException(Throwable cause) { super(cause); }
}
