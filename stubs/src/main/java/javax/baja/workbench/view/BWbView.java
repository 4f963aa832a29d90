// Stand-in for Niagara's javax.baja.workbench.view.BWbView: a Workbench view of an object.
package javax.baja.workbench.view;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public abstract class BWbView extends BWidget
{
  public static final Type TYPE = Sys.loadType(BWbView.class);
  public Type getType() { return TYPE; }
}
