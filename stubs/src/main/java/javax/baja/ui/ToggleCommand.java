// Stand-in for Niagara's javax.baja.ui.ToggleCommand: a command with a selected state; in a
// group, selecting one deselects the others.
package javax.baja.ui;

public class ToggleCommand extends Command
{
  public ToggleCommand(BWidget owner, String label) { super(owner, label); }

  public boolean isSelected() { return selected; }

  public void setSelected(boolean v)
  {
    selected = v;
    if (v && group != null) group.selected(this);
  }

  /** A click toggles the state */
  public CommandArtifact doInvoke(CommandEvent event) throws Exception
  {
    setSelected(!selected);
    return null;
  }

  ToggleCommandGroup group;
  private boolean selected;
}
