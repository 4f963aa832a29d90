// Stand-in for Niagara's javax.baja.ui.pane.BBorderPane: one widget with a border around it.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BBorderPane extends BPane
{
  public BBorderPane() { }
  public BBorderPane(BWidget content) { setContent(content); }

  public void setContent(BWidget w) { place("content", w); }

  public static final Type TYPE = Sys.loadType(BBorderPane.class);
  public Type getType() { return TYPE; }
}
