// Stand-in for Niagara's javax.baja.ui.pane.BGridPane: child widgets in rows of so many columns.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BGridPane extends BPane
{
  public BGridPane() { this(1); }
  public BGridPane(int columns) { this.columns = columns; }

  public int getColumnCount() { return columns; }

  public static final Type TYPE = Sys.loadType(BGridPane.class);
  public Type getType() { return TYPE; }

  private final int columns;
}
