// Stand-in for Niagara's javax.baja.ui.commands.ReflectCommand: a command that calls a public method
// without arguments, by name, on its owner.
package javax.baja.ui.commands;

import javax.baja.gx.BImage;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;

public class ReflectCommand extends Command
{
  public ReflectCommand(BWidget owner, String label, BImage icon, String method)
  {
    super(owner, label);
    this.icon = icon;
    this.method = method;
  }

  public CommandArtifact doInvoke()
    throws Exception
  {
    try
    {
      getOwner().getClass().getMethod(method).invoke(getOwner());
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      if (e.getCause() instanceof Exception) throw (Exception)e.getCause();
      throw e;
    }
    return null;
  }

  private final String method;
}
