// Stand-in for Niagara's javax.baja.workbench.view.BWbView: a Workbench view of an object; its
// content fills it. It may be modified (setModified) and saved; the shell's edit commands (copy,
// paste, delete, ...) run through its invokeCommand by id, when it enables them.
package javax.baja.workbench.view;

import java.util.HashSet;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;

public abstract class BWbView extends BWidget
{
  public void loadValue(BObject v) throws Exception { loadValue(v, null); }

  /** Show the value */
  public void loadValue(BObject v, Context cx) throws Exception { doLoadValue(v, cx); }

  protected void doLoadValue(BObject v, Context cx) throws Exception { }

  /** The view is shown, or is left */
  public void activated() { }
  public void deactivated() { }

  /** The Workbench window holding the view, or null */
  public BWbShell getWbShell()
  {
    for (BWidget w = getParentWidget(); w != null; w = w.getParentWidget())
      if (w instanceof BWbShell) return (BWbShell)w;
    return null;
  }

  public void setContent(BWidget w)
  {
    if (get("content") != null) remove("content");
    add("content", w);
    relayout();
  }

  public BWidget getContent() { return (BWidget)get("content"); }

  public void doLayout(BWidget[] dirty)
  {
    if (getContent() != null) getContent().setBounds(0, 0, getWidth(), getHeight());
  }

  public static final int COPY = 1;
  public static final int PASTE = 2;
  public static final int DELETE = 4;
  public static final int PASTE_SPECIAL = 11;

  public static final Action setModified = newAction(0, null);
  public void setModified() { invoke(setModified, null, null); }
  public void doSetModified() { modified = true; }
  public boolean isModified() { return modified; }

  /** Save what the view edits (the shell's Save) */
  public void save() throws Exception { modified = false; }

  /** Run the shell's edit command of the id on this view */
  public CommandArtifact invokeCommand(int id) throws Exception { return null; }

  public boolean isCommandEnabled(int id) { return enabledCommands.contains(id); }

  public void setCommandEnabled(int id, boolean v)
  {
    if (v) enabledCommands.add(id);
    else enabledCommands.remove(id);
  }

  /** The view's own tool bar, or null */
  public BToolBar getViewToolBar() { return null; }

  public static final Type TYPE = Sys.loadType(BWbView.class);
  public Type getType() { return TYPE; }

  private volatile boolean modified;
  private final HashSet<Integer> enabledCommands = new HashSet<>();
}
