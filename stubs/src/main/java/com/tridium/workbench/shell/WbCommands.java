// Stand-in for Workbench's com.tridium.workbench.shell.WbCommands: the shell's edit commands; each
// runs the active view's invokeCommand of its id, when the view enables it.
package com.tridium.workbench.shell;

import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

public class WbCommands
{
  public WbCommands(BWbShell shell) { this.shell = shell; }

  class ViewCommand extends Command
  {
    ViewCommand(String label, int id)
    {
      super(shell, label);
      this.id = id;
    }

    public boolean isEnabled()
    {
      BWbView v = shell.getActiveView();
      return v != null && v.isCommandEnabled(id);
    }

    public CommandArtifact doInvoke() throws Exception
    {
      return isEnabled() ? shell.getActiveView().invokeCommand(id) : null;
    }

    final int id;
  }

  public final Command copy = new ViewCommand("Copy", BWbView.COPY);
  public final Command paste = new ViewCommand("Paste", BWbView.PASTE);
  public final Command pasteSpecial = new ViewCommand("Paste Special", BWbView.PASTE_SPECIAL);
  public final Command delete = new ViewCommand("Delete", BWbView.DELETE);

  private final BWbShell shell;
}
