// Stand-in for Niagara's javax.baja.sys.IllegalNameException.
package javax.baja.sys;

public class IllegalNameException extends BajaRuntimeException
{
  public IllegalNameException() { }
  public IllegalNameException(String msg) { super(msg); }
  public IllegalNameException(String msg, Throwable cause) { super(msg, cause); }
  public IllegalNameException(Throwable cause) { super(cause); }

  /** The lexicon key of the module, with its arguments, as the message */
  public IllegalNameException(String module, String key, Object[] args, Throwable cause)
  {
    super(module + ":" + key + " " + java.util.Arrays.toString(args), cause);
  }
}
