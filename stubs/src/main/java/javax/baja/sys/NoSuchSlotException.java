// Stand-in for Niagara's javax.baja.sys.NoSuchSlotException.
package javax.baja.sys;

public class NoSuchSlotException extends BajaRuntimeException
{
  public NoSuchSlotException() { }
  public NoSuchSlotException(String msg) { super(msg); }
  public NoSuchSlotException(String msg, Throwable cause) { super(msg, cause); }
  public NoSuchSlotException(Throwable cause) { super(cause); }
}
