/*
 * A workbench view that loads a pan network into a PanGraph behind a progress dialog. It shows the
 * graph as a hierarchical pan widget in the top of a vertical split pane and a details widget for
 * the current selection in the bottom. LoadWorker fills a fresh PanGraph through GraphDelegate, a
 * pass-through IPanGraph that reports each newly seen node to the dialog. After loading, the pan
 * widget's selectionModified topic is linked to the handleSelection action, which rebuilds the
 * details pane, and the root node is then selected.
 */
package com.tridium.pansheet.viz;

import com.tridium.nsedona.pan.BIPanNetwork;
import com.tridium.nsedona.pan.BPanLink;
import com.tridium.nsedona.pan.BPanNode;
import com.tridium.nsedona.pan.IPanGraph;
import com.tridium.nsedona.pan.LinkPair;
import com.tridium.pansheet.PanGraph;
import com.tridium.pansheet.details.DetailsFactory;

import java.io.OutputStream;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BProgressDialog;
import javax.baja.ui.BToolBar;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.workbench.view.BWbView;

public class BPanSheetView extends BWbView
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Action "handleSelection"

  /**
   * Slot for the {@code handleSelection} action.
   * @see #handleSelection()
   */
  public static final Action handleSelection = newAction(0, null);

  /**
   * Invoke the {@code handleSelection} action.
   * @see #handleSelection
   */
  public void handleSelection() { invoke(handleSelection, null, null); }

  //endregion Action "handleSelection"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPanSheetView.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  //////////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////////  

  private PanGraph panGraph;  
  private BSplitPane split;
  private BPanCanvas canvas;
  private BPanWidget panWidget;
  private PanSheetCommands commands;

  //////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////  
    
  public BPanSheetView()
  {
    // The commands are created here, but their init waits until doLoadValue has built the widgets
    // they work on.
    initCommands();
  }

  private final void initCommands()
  {
    this.commands = new PanSheetCommands(this);
  }

  //////////////////////////////////////////////////////////////////
  // Public Methods
  //////////////////////////////////////////////////////////////////
  
  public BPanWidget getPanWidget()
  {
    return this.panWidget;
  }

  //////////////////////////////////////////////////////////////////
  // Object Overrides
  //////////////////////////////////////////////////////////////////  
  
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    BIPanNetwork panNetwork = (BIPanNetwork)value;
    
    // LoadWorker.doRun is what assigns panGraph, which the following lines read.
    BProgressDialog.open(this, "Loading Pan Network", new LoadWorker(panNetwork));

    // The network is attached to whichever graph the worker left in panGraph.
    panGraph.network = panNetwork;
    
    panWidget = new BHierarchicalPan(panGraph);
    canvas = new BPanCanvas(panWidget);
    
    split = new BSplitPane();
    split.setOrientation(BOrientation.vertical);
    split.setWidget1(canvas);
    split.setDividerPosition(70);
    
    setContent(split);
    
    commands.init();
    // Each selectionModified event on the pan widget invokes handleSelection, which runs
    // doHandleSelection.
    linkTo(panWidget, BPanWidget.selectionModified, handleSelection);
    
    canvas.selectRoot();
  }

  public BToolBar getViewToolBar()
  {
    return commands.getViewToolbar();
  }

  public void doHandleSelection()
  {    
    // The bottom widget is replaced on every selection change and built from the pan widget's
    // current state.
    split.setWidget2(DetailsFactory.makeDetailsWidget(panWidget));
  }

  //////////////////////////////////////////////////////////////////
  // Internal Methods
  //////////////////////////////////////////////////////////////////  

  public BPanCanvas getCanvas() { return canvas; }

  /** Wrap the action of loading a pan graph request in a progress dialog. */
  class LoadWorker extends BProgressDialog.Worker
  {
    BIPanNetwork network;
    /**
     * canceled is written by doCancel and read by doRun; volatile makes the write visible across
     * threads.
     */
    volatile boolean canceled;
    
    public LoadWorker(BIPanNetwork panNetwork)
    {
      this.network = panNetwork;
    }

    public void doCancel()
      throws Exception
    {
      canceled = true;
    }

    public void doRun()
      throws Exception
    {
      // preemptively setup results
      panGraph = new PanGraph();
      
      // change to indeterminate mode
      getDialog().getProgressBar().setIndeterminate(true);

      // The delegate fills a separate graph, so panGraph stays empty while loading. It receives
      // the loaded graph only if the load was not canceled, and a canceled load leaves the empty
      // one.
      GraphDelegate delegate = new GraphDelegate(new PanGraph(), this);
      network.loadPanGraph(delegate);
      
      if (!canceled)
        panGraph = delegate.graph;
    }
  }
  
  /** Acts as a delegate that updates a progress dialog when nodes are added. */
  public static class GraphDelegate implements IPanGraph
  {
    public final PanGraph graph;
    public final BProgressDialog.Worker worker;

    public GraphDelegate(PanGraph panGraph, BProgressDialog.Worker worker)
    {
      graph = panGraph;
      this.worker = worker;
    }

    public void addPanNode(BPanNode panNode)
    {
      // Progress is reported before the node is added, while containsVertex still returns false
      // for a new node.
      updateProgress(panNode);
      graph.addPanNode(panNode);
    }

    public void addLink(BPanNode src, BPanNode targ, BPanLink link)
    {
      // Both endpoints are checked, so a link between one known node and one new node reports only
      // the new one.
      updateProgress(src);
      updateProgress(targ);
      graph.addLink(src, targ, link);
    }

    public BPanNode getPanRoot()
    {
      return graph.getPanRoot();
    }

    public void setPanRoot(BPanNode t)
    {
      updateProgress(t);
      graph.setPanRoot(t);
    }

    public LinkPair getLinkPair(BPanNode a, BPanNode b)
    {
      return graph.getLinkPair(a, b);
    }

    public void dump(OutputStream out)
    {
      graph.dump(out);
    }
    
    private final void updateProgress(final BPanNode node)
    {
      // only report additions
      if (!graph.containsVertex(node))
        worker.updateProgress(new StringBuffer("Adding ").append(node).toString());
    }
  }
}
