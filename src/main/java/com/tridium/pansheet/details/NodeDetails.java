/*
 * Builds a table of one node's neighbors. There is one row for each head of the node's out-edges
 * in the pan graph, showing the neighbor's id and the link figures stored as edge data.
 * GraphDetails also builds this table and reads its values to work out its per-node totals.
 * DetailsRenderer, which GraphDetails and LinkDetails also extend, draws a signal-bar icon
 * followed by the text in the signal column.
 */
package com.tridium.pansheet.details;

import com.tridium.nsedona.pan.BIPanNetwork;
import com.tridium.nsedona.pan.BPanLink;
import com.tridium.nsedona.pan.BPanNode;
import com.tridium.nsedona.pan.BSignalBars;
import com.tridium.pansheet.PanGraph;
import com.tridium.pansheet.digraph.Edge;
import com.tridium.pansheet.viz.BNodeGlyph;
import com.tridium.pansheet.viz.BPanWidget;

import java.util.Set;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.sys.BIcon;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BTitlePane;

public final class NodeDetails
  implements DetailsFactory.DetailsWidget
{
  public final BWidget makeWidget()
  {
    TableModel tm = new Model();
    BTable table = new BTable(tm);

    table.setCellRenderer(new DetailsRenderer(pan.getPanNetwork()));
    table.setMultipleSelection(false);
    return BTitlePane.makePane(node.toString(), table, "Neighbors");
  }

  class Model extends TableModel
  {
    Model()
    {
      // The Model constructor fills the outer neighbors array, so it must run before any row is
      // read. Row order follows the order in which the set is iterated.
      Set<Edge> outEdges = graph.getOutEdges(node);
      neighbors = new BPanNode[outEdges.size()];
      int i = 0;
      for (Edge e : outEdges)
      {
        neighbors[i++] = (BPanNode)e.head;
      }
    }

    public BImage getRowIcon(int row)
    {
      return BImage.make(neighbors[row].getIcon());
    }

    public int getRowCount()
    {
      return neighbors.length;
    }

    public int getColumnCount()
    {
      return 4;
    }

    public String getColumnName(int col)
    {
      switch (col)
      {
        case IdCol:
          return "Neighbor";
        case SignalCol:
          return lex.getText("details.signalCol");
        case SentCol:
          return "Sent Packets";
        case DroppedCol:
          return "Dropped Packets";
        default:
          return "??? " + col;
      }
    }

    public Object getValueAt(int row, int col)
    {
      BPanNode neighbor = neighbors[row];

      if (col == IdCol)
      {
        return neighbor.getPrimaryId();
      }
      else
      {
        // getLink throws if the graph holds no edge data for this pair of nodes.
        BPanLink l = getLink(neighbors[row]);
        // A link that ignores its data shows "N/A" in all three statistic columns.
        if (l.getIgnoreLinkData())
        {
          return "N/A";
        }
        switch (col)
        {
          case SignalCol:
            return Integer.toString(l.getSignalStrength());
          case SentCol:
            return Integer.toString(l.getSentPackets());
          case DroppedCol:
            return Integer.toString(l.getDroppedPackets());
          default:
            return "??? " + col;
        }
      }
    }
  }

  /**
   * Renders details tables, drawing signal bars in the signal column.
   */
  static class DetailsRenderer extends TableCellRenderer
  {
    public DetailsRenderer(BIPanNetwork network)
    {
      this.network = network;
    }

    public double getPreferredCellWidth(Cell cell)
    {
      if (isSignalCol(cell))
      {
        BFont f = getFont(cell);
        String s = getCellText(cell);
        double w = f.width(s);
        // The width is the text plus 20 for the icon area and 12 of padding. Text 30 wide gives a
        // width of 62.
        return w  + 12 + 20;
      }
      else
      {
        return super.getPreferredCellWidth(cell);
      }
    }

    public void paintCell(Graphics g, Cell cell)
    {
      if (!isSignalCol(cell))
      {
        super.paintCell(g, cell);
      }
      else
      {
        paintCellBackground(g, cell);

        double x = 2;
        // Centers the 16-pixel icon vertically. A cell 20 high gives y = 2.
        double y = (cell.height - 16)/2;
        g.drawImage(getSignalIcon(cell), x, y);

        // Left-aligned text starts at 22, after the icon. Ordinal 1 centers the text across the
        // whole cell width, ordinal 2 right-aligns it with a 2-pixel margin, and any other value
        // keeps the position after the icon.
        x += 20;
        String text = getCellText(cell);
        BFont font = getFont(cell);
        switch (getModel().getColumnAlignment(cell.column).getOrdinal())
        {
          case 1:
            //center align
            x = (cell.width - font.width(text))/2;
            break;
          case 2:
            //right align
            x = cell.width - 2 - font.width(text);
            break;
          default:
            break;
        }

        g.setFont(font);
        // Adding the ascent and subtracting the descent before halving puts the text in the
        // vertical middle of the cell.
        g.drawString(text, x, (cell.height + font.getAscent() - font.getDescent())/2);
      }
    }

    protected boolean isSignalCol(Cell cell)
    {
      return cell.column==SignalCol;
    }

    private final BImage getSignalIcon(Cell cell)
    {
      TableModel model = getModel();
      Object o = model.getValueAt(cell.row, cell.column);
      int signalStrength = 0;
      try
      {
        // Text that is not a number, such as "N/A" or "-", gives BImage.NULL, so the cell has no
        // icon. In GraphDetails the signal cells hold BIntegers, whose text parses.
        signalStrength = Integer.parseInt(o.toString());
      }
      catch (NumberFormatException e)
      {
        return BImage.NULL;
      }

      // The network decides how many bars a given strength earns. Any ordinal outside zero to four
      // throws.
      switch(network.getSignalBars(signalStrength).getOrdinal())
      {
        case BSignalBars.ZERO_BARS: return BImage.make(zeroBars);
        case BSignalBars.ONE_BAR: return BImage.make(oneBar);
        case BSignalBars.TWO_BARS: return BImage.make(twoBars);
        case BSignalBars.THREE_BARS: return BImage.make(threeBars);
        case BSignalBars.FOUR_BARS: return BImage.make(fourBars);
        default: throw new IllegalStateException();
      }
    }

    protected final BIPanNetwork network;
  }

  final BPanLink getLink(BPanNode neighbor)
  {
    // Edge data is the BPanLink stored on the graph edge from this node to the neighbor.
    BPanLink link = (BPanLink)this.graph.getEdgeData(node, neighbor);
    if (link == null)
      throw new IllegalStateException("no link data: " + node + " -> " + neighbor);
    return link;
  }

  final BPanWidget pan;
  final PanGraph graph;
  final BPanNode node;
  /**
   * Empty until Model's constructor replaces it, so the row count is zero before then.
   */
  private BPanNode[] neighbors = { };

  static final BIcon zeroBars = BIcon.make("module://pansheet/icons/zeroBars.png");
  static final BIcon oneBar = BIcon.make("module://pansheet/icons/oneBar.png");
  static final BIcon twoBars = BIcon.make("module://pansheet/icons/twoBars.png");
  static final BIcon threeBars = BIcon.make("module://pansheet/icons/threeBars.png");
  static final BIcon fourBars = BIcon.make("module://pansheet/icons/fourBars.png");

  /**
   * These indices are used by the column names and values here, by the base renderer's
   * isSignalCol, and by GraphDetails when it reads this table.
   */
  static final int IdCol      = 0;
  static final int SignalCol  = 1;
  static final int SentCol    = 2;
  static final int DroppedCol = 3;

  NodeDetails(BPanWidget pan, BNodeGlyph nodeGlyph)
  {
    // Unwraps the glyph to its pan node and hands it to the other constructor.
    this(pan, nodeGlyph.getPanNode());
  }

  NodeDetails(BPanWidget pan, BPanNode node)
  {
    this.pan   = pan;
    this.graph = pan.getPanGraph();
    this.node  = node;
  }



}
