// Stand-in for Niagara's javax.baja.workbench.mgr.MgrController: the manager's commands. Discover,
// Cancel, Add, Match and Edit run as a user's clicks do: Discover turns learn mode on (the
// subclass submits its job); Add makes a component of the first type the learn gives each selected
// learn row, fills an edit row through the learn's toRow and opens the edit; Match does so onto the
// selected component; Edit opens the selected components. Quick Add and Quick Match skip the dialog.
// New (not among the default commands) opens a new component of the model's first new type.
package javax.baja.workbench.mgr;


import javax.baja.job.BJob;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.CommandEvent;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;
import javax.baja.workbench.component.table.ComponentTableSubject;

public class MgrController
{
  /** A command of a manager */
  public interface IMgrCommand { }

  public static class MgrCommand extends Command implements IMgrCommand
  {
    public MgrCommand(BWidget owner, Lexicon lex, String keyBase) { super(owner, lex, keyBase); }
    public MgrCommand(BWidget owner, String label) { super(owner, label); }

    public CommandArtifact doInvoke() throws Exception { return null; }
    public CommandArtifact doInvoke(CommandEvent e) throws Exception { return doInvoke(); }
  }

  /** The learn mode toggle of a manager */
  public static class MgrToggleCommand extends ToggleCommand implements IMgrCommand
  {
    public MgrToggleCommand(BWidget owner, String label) { super(owner, label); }
  }

  interface Run { CommandArtifact run(Context cx) throws Exception; }

  class Cmd extends MgrCommand
  {
    Cmd(String label, Run r)
    {
      super(manager, label);
      this.r = r;
    }

    public CommandArtifact doInvoke() throws Exception { return r.run(null); }

    final Run r;
  }

  public MgrController(BAbstractManager manager)
  {
    this.manager = manager;
    discover = new Cmd("Discover", this::doDiscover);
    cancel = new Cmd("Cancel", this::doCancel);
    add = new Cmd("Add", this::doAdd);
    quickAdd = new Cmd("Quick Add", cx -> learned(null, false));
    match = new Cmd("Match", this::doMatch);
    quickMatch = new Cmd("Quick Match", cx -> learned(getSelectedComponents(), false));
    edit = new Cmd("Edit", this::doEdit);
    newCommand = new Cmd("New", this::doNew);
    learnMode = new MgrToggleCommand(manager, "Learn Mode");
  }

  public BAbstractManager getManager() { return manager; }

  protected IMgrCommand[] makeCommands() { return new IMgrCommand[] { edit, discover, cancel, add, match }; }

  public synchronized IMgrCommand[] getCommands()
  {
    if (commands == null) commands = makeCommands();
    return commands;
  }

  public static IMgrCommand[] append(IMgrCommand[] a, IMgrCommand[] b)
  {
    IMgrCommand[] r = new IMgrCommand[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  public BMgrTable getTable() { return manager.getModel().getTable(); }
  public BMgrLearnTable getLearnTable() { return manager.getLearn().getTable(); }
  public int[] getSelectedRows() { return getTable().getSelection().getRows(); }
  public int[] getLearnSelectedRows() { return getLearnTable().getSelection().getRows(); }
  public BComponent[] getSelectedComponents() { return getTable().getSelectedComponents(); }

  /** Enable the commands for the selections and the learn job */
  public void updateCommands()
  {
    MgrLearn learn = manager.getLearn();
    BJob job = learn == null ? null : learn.getJob();
    boolean running = job != null && job.getJobState().isRunning();
    discover.setEnabled(learn != null && !running);
    cancel.setEnabled(running);
    BComponent[] comps = getSelectedComponents();
    edit.setEnabled(comps.length > 0);
    Object[] learned = learn != null && learnMode.isSelected() ? getLearnTable().getSelectedObjects() : new Object[0];
    add.setEnabled(learned.length > 0);
    match.setEnabled(learned.length == 1 && comps.length == 1 && learn.isMatchable(learned[0], comps[0]));
    quickAdd.setEnabled(add.isEnabled());
    quickMatch.setEnabled(match.isEnabled());
  }

  public CommandArtifact doDiscover(Context cx)
    throws Exception
  {
    learnMode.setSelected(true);
    return null;
  }

  public CommandArtifact doCancel(Context cx)
    throws Exception
  {
    BJob job = manager.getLearn().getJob();
    if (job != null) job.cancel();
    return null;
  }

  public CommandArtifact doAdd(Context cx) throws Exception { return learned(null, true); }

  public CommandArtifact doMatch(Context cx) throws Exception { return learned(getSelectedComponents(), true); }

  /** A new component of the model's first new type, named after it, opened in the edit dialog */
  public CommandArtifact doNew(Context cx)
    throws Exception
  {
    MgrTypeInfo[] types = manager.getModel().getNewTypes();
    if (types.length == 0) return null;
    MgrEdit e = new MgrEdit(manager, "New");
    e.addRow(manager.getModel().newInstance(types[0]), types).setDefaultName(types[0].getType().getTypeName());
    e.open(cx);
    return null;
  }

  public CommandArtifact doEdit(Context cx)
    throws Exception
  {
    MgrEdit e = makeEdit("Edit");
    for (BComponent c : getSelectedComponents()) e.addRow(c, new MgrTypeInfo[] { MgrTypeInfo.make(c.getType()) });
    e.open(cx);
    return null;
  }

  /** The edit of an Add, Match or Edit */
  public MgrEdit makeEdit(String mode) { return new MgrEdit(manager, mode); }

  /** A double click on a cell of the table */
  public void cellDoubleClicked(BMgrTable table, BMouseEvent e, int row, int col) { }

  /** The popup menu of the table on the subject: the commands, then the active component's actions */
  public BMenu makePopup(BMgrTable table, ComponentTableSubject subject, BMenu ext)
  {
    BMenu popup = ext != null ? ext : new BMenu();
    for (IMgrCommand c : getCommands()) if (c instanceof Command) popup.add(null, (Command)c);
    BMenu actions = new BMenu();
    BComponent active = subject.getActive();
    if (active != null) for (Action a : active.getActionsArray()) actions.add(a.getName(), new MgrCommand(manager, a.getName())
    {
      public CommandArtifact doInvoke() { active.invoke(a, null, null); return null; }
    });
    popup.add("actions", new BSubMenuItem("Actions", actions));
    return popup;
  }

  /** Add the selected learn rows as new components, or match the one onto the targets given */
  private CommandArtifact learned(BComponent[] targets, boolean dialog)
    throws Exception
  {
    MgrLearn learn = manager.getLearn();
    MgrEdit e = makeEdit(targets == null ? "Add" : "Match");
    for (Object item : getLearnTable().getSelectedObjects())
    {
      MgrTypeInfo[] types = learn.toTypes(item);
      if (types.length == 0) continue;
      BComponent c = targets != null ? targets[0] : manager.getModel().newInstance(types[0]);
      learn.toRow(item, e.addRow(c, types));
    }
    if (dialog) e.open(null);
    else e.apply(null);
    return null;
  }

  public final MgrCommand discover, cancel, add, quickAdd, match, quickMatch, edit, newCommand;
  public final MgrToggleCommand learnMode;

  private final BAbstractManager manager;
  private IMgrCommand[] commands;
}
