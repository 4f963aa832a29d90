/*
 * Shows a three-row table for a link pair. Row 0 is the a-to-b direction, row 1 is b to a, and row
 * 2 holds the averages. The values for each direction come from the aTob or bToa link and show
 * "N/A" when that link ignores its data. The renderer draws the averages row in bold and puts
 * signal bars in column 3.
 */
package com.tridium.pansheet.details;

import com.tridium.nsedona.pan.BPanLink;
import com.tridium.nsedona.pan.LinkPair;
import com.tridium.pansheet.viz.BLinkGlyph;
import com.tridium.pansheet.viz.BPanWidget;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.BFont;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableModel;

public class LinkDetails
  implements DetailsFactory.DetailsWidget
{
////////////////////////////////////////////////////////////////
// DetailsWidget
////////////////////////////////////////////////////////////////

  public BWidget makeWidget()
  {
    TableModel tm = new Model();
    BTable table = new BTable(tm);

    table.setCellRenderer(new CellRenderer());
    table.setMultipleSelection(false);
    return table;
  }

  class Model extends TableModel
  {
    public int getColumnCount()
    {
      return 6;
    }

    public int getRowCount()
    {
      return 3;
    }

    public String getColumnName(int col)
    {
      switch(col)
      {
        case AvgCol:
          return "";
        case FromCol:
          return "From Node";
        case ToCol:
          return "To Node";
        case SignalCol:
          return lex.getText("details.signalCol");
        case SentCol:
          return "Sent Packets";
        case DroppedCol:
          return "Dropped Packets";
        default:
          return "???: " + col;
      }
    }

    public Object getValueAt(int row, int col)
    {
      // The averages row is answered before any link is looked up, so row 2 never reads aTob or
      // bToa.
      if (row == 2) return getAvgValue(col);
      Object o;
      switch (col)
      {
        case AvgCol:
          o = "";
          break;
        case FromCol:
          // Row 1 swaps the endpoints, so From and To always follow that row's direction.
          o = row==0 ? linkPair.a.getPrimaryId() : linkPair.b.getPrimaryId();
          break;
        case ToCol:
          o = row==0 ? linkPair.b.getPrimaryId() : linkPair.a.getPrimaryId();
          break;
        default:
          // The default branch covers columns 3 to 5, and each row reads the link for its own
          // direction.
          BPanLink link = row==0 ? linkPair.aTob : linkPair.bToa;
          if (link.getIgnoreLinkData())
          {
            o = "N/A";
          }
          else
          {         
            switch (col)
            {
              case SignalCol:
                // Values are returned as strings so the renderer's parseInt can turn them into
                // bars. "N/A" fails to parse, so it gets no icon.
                o = Integer.toString(link.getSignalStrength());
                break;
              case SentCol:
                o = Integer.toString(link.getSentPackets());
                break;
              case DroppedCol:
                o = Integer.toString(link.getDroppedPackets());
                break;
              default:
                o = "???: " + col;
            }
          }
      }

      return o;
    }

    private final Object getAvgValue(int col)
    {
      switch (col)
      {
        case AvgCol:
          return "Averages";
        case FromCol:
        case ToCol:
          return "-";
        case SignalCol:
          // Only the signal column has a value for the pair. Sent and dropped show "-", which
          // fails to parse and so draws no bars.
          return Integer.toString(linkPair.getSignalStrength());
        case SentCol:
        case DroppedCol:
          return "-";
        default:
          return "???: " + col;
      }
    }
  }
  
  class CellRenderer extends NodeDetails.DetailsRenderer
  {
    public CellRenderer()
    {
      super(panWidget.getPanNetwork());
    }
    
    public BFont getFont(TableCellRenderer.Cell cell)
    {
      // Bold text marks the averages row, row 2.
      return cell.row == 2 ? Theme.table().getBoldText() : super.getFont(cell);
    }
    
    protected boolean isSignalCol(TableCellRenderer.Cell cell)
    {
      // This override is needed because the base renderer checks NodeDetails' signal column, which
      // is 1, while the signal column here is 3.
      return cell.column == SignalCol;
    }

  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  final BPanWidget panWidget;
  final BLinkGlyph linkGlyph;
  final LinkPair   linkPair;

  /**
   * These indices are shared by the header names, the cell values and the renderer, so changing
   * one means changing all of them.
   */
  static final int AvgCol       = 0;
  static final int FromCol      = 1;
  static final int ToCol        = 2;
  static final int SignalCol     = 3;
  static final int SentCol      = 4;
  static final int DroppedCol   = 5;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  LinkDetails(BPanWidget panWidget, BLinkGlyph linkGlyph)
  {
    this.panWidget  = panWidget;
    this.linkGlyph = linkGlyph;
    // The link pair is fetched once, when the object is constructed, and the model reads it on
    // every call.
    this.linkPair  = linkGlyph.getLinkPair();
  }
}
