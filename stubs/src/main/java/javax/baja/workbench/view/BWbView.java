// Stand-in for Niagara's javax.baja.workbench.view.BWbView: a Workbench view of an object; its
// content fills it.
package javax.baja.workbench.view;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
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

  public static final Type TYPE = Sys.loadType(BWbView.class);
  public Type getType() { return TYPE; }
}
