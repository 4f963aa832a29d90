/*
 * Builds the "Pan Network" table, with one row for each node in the pan graph. Each row's figures
 * come from building that node's NodeDetails table and adding up its neighbor rows. idToNode maps
 * each primary id back to its node, so row icons and row selection can find the node again after
 * the table is sorted. The renderer colours rows by node status, and the controller scrolls the
 * canvas to the glyph of the node that was chosen.
 */
package com.tridium.pansheet.details;

import com.tridium.nsedona.pan.BPanNode;
import com.tridium.pansheet.PanGraph;
import com.tridium.pansheet.viz.BNodeGlyph;
import com.tridium.pansheet.viz.BPanWidget;

import java.util.HashMap;
import java.util.Set;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.status.BStatus;
import javax.baja.sys.BInteger;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.DefaultTableModel;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.Array;

public class GraphDetails implements DetailsFactory.DetailsWidget
{
///////////////////////////////////////////////////////////////////////////
// Widget
///////////////////////////////////////////////////////////////////////////

  public BWidget makeWidget()
  {
    BTable table = new BTable(new Model());

    table.setCellRenderer(new CellRenderer());
    table.setController(new Controller());
    table.setMultipleSelection(false);
    return BTitlePane.makePane("Pan Network", table, "Nodes");
  }

  class Model extends DefaultTableModel
  {
    public Model()
    {
      super(new String[] { "Node",
                           lex.getText("details.signalCol"), 
                           "Sent Packets", 
                           "Dropped Packets",
                           "Status", 
                           "Fault Cause" });

      // Rows are filled once, when the model is built, so the table is a snapshot of the graph at
      // that moment.
      for (BPanNode node : (Set<BPanNode>)graph.vertices())
      {
        addRow(loadNode(node));
        idToNode.put(node.getPrimaryId(), node);
      }
    }

    public synchronized BImage getRowIcon(int row)
    {
      // The row is resolved through its id in column 0, not through its index, so the right icon
      // still shows after sorting.
      return BImage.make(((BPanNode)idToNode.get(getValueAt(row,0))).getIcon());
    }

    public synchronized void sortByColumn(int col, boolean a)
    {
      // The selection is kept by row index, so it is cleared before reordering; otherwise it would
      // point at a different node.
      getSelection().deselectAll();
      super.sortByColumn(col, a);
    }

    private final Object[] loadNode(BPanNode node)
    {
      Array x = new Array(Object.class);
      NodeDetails details = new NodeDetails(panWidget, node);
      BTitlePane pane = (BTitlePane)details.makeWidget();
      BTable table = pane.getTable();
      TableModel model = table.getModel();

      // get average signal strength
      int rowCount = model.getRowCount();
      // total starts as the neighbor count and drops by one for each "N/A" row. Neighbor signals
      // of 40, N/A and 60 give a total of 2 and an average of 50.
      int total = rowCount;
      int signal = 0, sent = 0, dropped = 0;
      
      for (int si = 0; si < rowCount; si++) 
      { 
        try
        {
          if (model.getValueAt(si, NodeDetails.SignalCol).equals("N/A"))
          {
            total--;
          }
          else
          {
            // The cells hold decimal strings from NodeDetails. If parsing fails, the trace is
            // printed and the loop moves on to the next neighbor.
            signal += BInteger.decode(model.getValueAt(si, NodeDetails.SignalCol).toString()); 
            sent += BInteger.decode(model.getValueAt(si, NodeDetails.SentCol).toString()); 
            dropped += BInteger.decode(model.getValueAt(si, NodeDetails.DroppedCol).toString()); 
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      
      // If a node has no neighbors, or every link is "N/A", the average is 0 instead of a division
      // by zero. Integer division drops any fraction.
      int avgSignal = total > 0 ? signal / total : 0;
      
      // The order of these values must match the headers. The renderer reads status from column 4,
      // and idToNode and the controller look nodes up by column 0.
      x.add(node.getPrimaryId());
      x.add(BInteger.make(avgSignal));
      x.add(BInteger.make(sent));
      x.add(BInteger.make(dropped));
      x.add(node.getStatus());
      x.add(node.getFaultCause());

      return x.trim();
    }
  }

  class CellRenderer extends NodeDetails.DetailsRenderer
  {
    public CellRenderer()
    {
      super(panWidget.getPanNetwork());
    }

    protected boolean isSignalCol(TableCellRenderer.Cell cell)
    {
      return cell.column == 1;
    }
    
    public BBrush getBackground(TableCellRenderer.Cell cell)
    {
      // backgrounds depend on node status
      TableModel model = getModel();
      // Status comes from column 4. Disabled takes priority over fault, and fault over down. A row
      // with none of these uses the default background.
      BStatus status = (BStatus)model.getValueAt(cell.row, 4);
      if (status.isDisabled())
        return BStatus.disabledBg.toBrush();
      if (status.isFault())
        return BStatus.faultBg.toBrush();
      if (status.isDown())
        return BStatus.downBg.toBrush();
      return super.getBackground(cell);
    }
  }

  class Controller extends TableController
  {
    public void keyPressed(BKeyEvent event)
    {
      super.keyPressed(event);
      // getRow is negative when nothing is selected, so nothing is scrolled in that case.
      if (getSelection().getRow() >= 0)
        scrollTo(getSelection().getRow());
    }
    
    protected void cellPressed(BMouseEvent event, int row, int col)
    {
      super.cellPressed(event, row, col);
      scrollTo(row);
    }
    
    /**
     * Goes from the row's id to its node through idToNode, then to its glyph. It scrolls the
     * canvas to that glyph and flashes it.
     */
    private final void scrollTo(int row)
    {
      Object val = getModel().getValueAt(row, 0);
      BNodeGlyph glyph = panWidget.getGlyph((BPanNode)idToNode.get(val));
      panWidget.getPanCanvas().scrollTo(glyph, false);
      glyph.visualCue();
    }
  }

  final BPanWidget panWidget;
  final PanGraph graph;
  /**
   * Filled by Model's constructor. It is a HashMap, so a repeated primary id replaces the earlier
   * node.
   */
  HashMap idToNode = new HashMap();

  public GraphDetails(BPanWidget panWidget)
  {
    this.panWidget = panWidget;
    this.graph = panWidget.getPanGraph();
  }

}
