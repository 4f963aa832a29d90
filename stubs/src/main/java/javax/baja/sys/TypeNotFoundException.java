// Stand-in for Niagara's javax.baja.sys.TypeNotFoundException.
package javax.baja.sys;

public class TypeNotFoundException extends BajaRuntimeException
{
  public TypeNotFoundException() { }
  public TypeNotFoundException(String msg) { super(msg); }
  public TypeNotFoundException(String msg, Throwable cause) { super(msg, cause); }
  public TypeNotFoundException(Throwable cause) { super(cause); }
}
