// Stand-in for Niagara's javax.baja.workbench.CannotSaveException: an editor's value cannot be saved.
package javax.baja.workbench;

public class CannotSaveException extends Exception
{
  public CannotSaveException(String msg) { super(msg); }
}
