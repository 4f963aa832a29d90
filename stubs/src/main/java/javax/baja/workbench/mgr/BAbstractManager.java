// Stand-in for Niagara's javax.baja.workbench.mgr.BAbstractManager: a view that manages the
// children of a component through its model (the table), its controller (the commands) and its
// learn (discovery), which the subclass makes. Loading a component loads all three.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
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
      add("table", model.getTable());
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
      if (learn != null) add("learnTable", learn.getTable());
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

  public static final Type TYPE = Sys.loadType(BAbstractManager.class);
  public Type getType() { return TYPE; }

  private MgrModel model;
  private MgrController controller;
  private MgrLearn learn;
  private boolean learnMade;
}
