// Stand-in for Niagara's javax.baja.ui.table.TableCellRenderer: paints a table's cells: the cell's
// background, then its value as text.
package javax.baja.ui.table;

import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.Graphics;

public class TableCellRenderer
{
  /** A cell being painted: its place and size */
  public static class Cell
  {
    public int row, column;
    public double width, height;
    public boolean selected;
  }

  public BTable getTable() { return table; }
  public TableModel getModel() { return table.getModel(); }

  public String getCellText(Cell cell)
  {
    Object v = getModel().getValueAt(cell.row, cell.column);
    return v == null ? "" : v.toString();
  }

  public BFont getFont(Cell cell) { return Theme.table().getText(); }
  public BBrush getBackground(Cell cell) { return (cell.selected ? selectedBg : BColor.white).toBrush(); }
  public BBrush getForeground(Cell cell) { return BColor.black.toBrush(); }

  public double getPreferredCellWidth(Cell cell) { return getFont(cell).width(getCellText(cell)) + 8; }

  public void paintCellBackground(Graphics g, Cell cell)
  {
    g.setBrush(getBackground(cell));
    g.fillRect(0, 0, cell.width, cell.height);
    g.setBrush(getForeground(cell));
  }

  public void paintCell(Graphics g, Cell cell)
  {
    paintCellBackground(g, cell);
    BFont f = getFont(cell);
    g.setBrush(getForeground(cell));
    g.setFont(f);
    g.drawString(getCellText(cell), 4, (cell.height + f.getAscent() - f.getDescent()) / 2);
  }

  private static final BColor selectedBg = BColor.make(180, 200, 240);

  BTable table;
}
