// Stand-in for Niagara's javax.baja.workbench.mgr.BAbstractManager: a view that manages the
// children of a component through its model (the table), its controller (the commands) and its
// learn (discovery), which the subclass makes. Loading a component loads all three. Each table
// shows under the title its model makes.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.BTitlePane;
import javax.baja.workbench.view.BWbComponentView;

public abstract class BAbstractManager extends BWbComponentView
{
  protected abstract MgrModel makeModel();
  protected MgrController makeController() { return new MgrController(this); }
  protected MgrLearn makeLearn() { return null; }

  public synchronized MgrModel getModel()
  {
    if (model == null)
    {
      model = makeModel();
      add("table", new BTitlePane(model.makeTableTitle(), model.getTable()));
    }
    return model;
  }

  public synchronized MgrController getController()
  {
    if (controller == null) controller = makeController();
    return controller;
  }

  public synchronized MgrLearn getLearn()
  {
    if (!learnMade)
    {
      learnMade = true;
      learn = makeLearn();
      if (learn != null) add("learnTable", new BTitlePane(learn.makeTableTitle(), learn.getTable()));
    }
    return learn;
  }

  /** Load the component's children into the table, and the learn and commands for it */
  public void doLoadValue(BObject v, Context cx)
  {
    getModel().load((BComponent)v);
    if (getLearn() != null) getLearn().load((BComponent)v);
    getController().getCommands();
    getController().updateCommands();
  }

  /** The shell's Delete deletes the table's selected rows */
  public boolean isCommandEnabled(int id) { return id == DELETE ? getModel().getTable().isDeleteEnabled() : super.isCommandEnabled(id); }

  public CommandArtifact invokeCommand(int id) throws Exception { return id == DELETE ? getModel().getTable().doDelete() : super.invokeCommand(id); }

  public static final Type TYPE = Sys.loadType(BAbstractManager.class);
  public Type getType() { return TYPE; }

  private MgrModel model;
  private MgrController controller;
  private MgrLearn learn;
  private boolean learnMade;
}
