// Stand-in for Niagara's javax.baja.ui.Command: an action a user can run from a widget, labelled from
// its module's lexicon by a key base. Headless: invoking runs its doInvoke.
package javax.baja.ui;

import javax.baja.sys.BModule;

public class Command
{
  public Command(BWidget owner, BModule module, String keyBase)
  {
    this.owner = owner;
    this.module = module;
    this.keyBase = keyBase;
  }

  /** The shell of the widget that owns the command */
  public BWidget getShell() { return owner == null ? null : owner.getShell(); }

  /** What the command does; the result may be undone */
  public CommandArtifact doInvoke(CommandEvent event) throws Exception { return null; }

  private final BWidget owner;
  private final BModule module;
  private final String keyBase;
}
