// Stand-in for Niagara's javax.baja.ui.BWidget: a component of a user interface. Headless: widgets
// keep their state and tree; nothing is drawn.
package javax.baja.ui;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWidget extends BComponent
{
  /** The shell the widget is in: the topmost widget of its tree */
  public BWidget getShell()
  {
    BWidget shell = this;
    for (BComplex p = getParent(); p != null; p = p.getParent())
      if (p instanceof BWidget) shell = (BWidget)p;
    return shell;
  }

  public static final Type TYPE = Sys.loadType(BWidget.class);
  public Type getType() { return TYPE; }
}
