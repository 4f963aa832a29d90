// Stand-in for Niagara's javax.baja.ui.Command: an action a user can run from a widget, labelled
// directly or from a lexicon by a key base. Headless: invoke() runs doInvoke when enabled.
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.BModule;
import javax.baja.util.Lexicon;

public class Command
{
  public Command(BWidget owner, BModule module, String keyBase)
  {
    this(owner, Lexicon.make(module.getModuleName()), keyBase);
  }

  public Command(BWidget owner, Lexicon lex, String keyBase)
  {
    this(owner, lex.getText(keyBase + ".label"));
  }

  public Command(BWidget owner, String label)
  {
    this.owner = owner;
    this.label = label;
  }

  public BWidget getOwner() { return owner; }

  /** The shell of the widget that owns the command */
  public BWidget getShell() { return owner == null ? null : owner.getShell(); }

  public String getLabel() { return label; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean v) { enabled = v; }
  public int getFlags() { return flags; }
  public void setFlags(int f) { flags = f; }

  /** Run the command as a click does: nothing when disabled */
  public CommandArtifact invoke()
    throws Exception
  {
    return enabled ? doInvoke(new CommandEvent(null)) : null;
  }

  /** What the command does; the result may be undone */
  public CommandArtifact doInvoke(CommandEvent event) throws Exception { return doInvoke(); }

  /** What the command does, for commands that need no event */
  public CommandArtifact doInvoke() throws Exception { return null; }

  public BImage getIcon() { return icon; }

  /** The command that runs for this one and another, or null when they do not merge */
  public Command doMerge(Command other) { return null; }

  public String toString() { return label; }

  protected BImage icon = BImage.NULL;
  private final BWidget owner;
  private final String label;
  private boolean enabled = true;
  private int flags;
}
