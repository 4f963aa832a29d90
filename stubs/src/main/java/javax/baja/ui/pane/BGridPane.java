// Stand-in for Niagara's javax.baja.ui.pane.BGridPane: child widgets in rows of so many columns.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BGridPane extends BPane
{
  public BGridPane() { this(1); }
  public BGridPane(int columns) { this.columns = columns; }

  public int getColumnCount() { return columns; }
  public void setColumnCount(int n) { columns = n; }
  public void setStretchColumn(int c) { stretchColumn = c; }
  public void setColumnAlign(javax.baja.ui.enums.BHalign a) { columnAlign = a; }
  public void setRowGap(double g) { rowGap = g; }
  public void setColumnGap(double g) { columnGap = g; }
  public void setUniformColumnWidth(boolean v) { uniform = v; }

  public static final Type TYPE = Sys.loadType(BGridPane.class);
  public Type getType() { return TYPE; }

  /**
   * Stored only: this stub never lays children out in grid cells, unlike Niagara's pane.
   */
  private int columns;
  private int stretchColumn = -1;
  private javax.baja.ui.enums.BHalign columnAlign = javax.baja.ui.enums.BHalign.left;
  private double rowGap, columnGap;
  private boolean uniform;
}
