// Stand-in for Niagara's javax.baja.ui.pane.BFlowPane: child widgets in a row.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFlowPane extends BPane
{
  public static final Type TYPE = Sys.loadType(BFlowPane.class);
  public Type getType() { return TYPE; }
}
