package com.tridium.pansheet.viz;

import com.tridium.nsedona.pan.BPanNode;
import com.tridium.pansheet.PanGraph;
import com.tridium.pansheet.digraph.Digraph;
import com.tridium.pansheet.digraph.Edge;
import com.tridium.pansheet.digraph.LayerSet;
import com.tridium.pansheet.digraph.algo.BarycentricOrdering;
import com.tridium.pansheet.digraph.algo.BrandesKopfPositioning;
import com.tridium.pansheet.digraph.algo.BreadthFirstCycleBreaker;
import com.tridium.pansheet.digraph.algo.LongestPathLayering;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.baja.gx.BBrush;
import javax.baja.gx.IRectGeom;
import javax.baja.gx.RectGeom;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.shape.BRect;
import javax.baja.util.Array;

/**
 * Pan panel viz using a hierarchical (layered) layout.
 */
public class BHierarchicalPan extends BPanWidget
{

  /*
  There are three layout stages:
  1. sugiyamaLayout(): assign logical (x,y) coordinates to all vertices
  2. layoutNodes(): calculate layout dependent nodes widget sizes,
     and real pixel coordinates.
  3. layoutLinks(): create BLinkGlyph instances for all pan node edges,
     based on the layoutNodes calculations
  */

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////


/**
 * Construct with the specified graph.
 */
public BHierarchicalPan(PanGraph graph)
{
  super(graph);
}

/** Default constructor */
public BHierarchicalPan()
{
}

////////////////////////////////////////////////////////////////
// Layout
////////////////////////////////////////////////////////////////

/** Perform layout */
protected RectGeom layoutGraph()
{
  // Order matters: layoutNodes reads the layers and xcoords set here, and layoutLinks reads the
  // widgets that layoutNodes stores in vertexToWidget.
  sugiyamaLayout();
  RectGeom bounds = layoutNodes();
  layoutLinks();
  return bounds;
}

/** Break cycles, assign layers, order them and assign x coordinates */
private final void sugiyamaLayout()
{
  // Work on a copy of the pan graph.  To get a single rooted graph,
  // all inbound edges of the pan root are thrown away, even though
  // that may disconnect part of the graph.  Then the cycles are broken,
  // the vertices are layered and ordered, and each vertex gets an x
  // position relative to the other vertices.

  Digraph graphCopy = graph.copy();

  // throw away the edges to the root node (if it exists),
  // even though that means that part of the graph may disconnect.
  if (graph.getPanRoot() != null)
  {
    // Edges are removed from the copy only, so the pan graph itself keeps them.
    for (Iterator it = graphCopy.getInEdges(graph.getPanRoot()).iterator(); it.hasNext();)
      graphCopy.removeEdge((Edge)it.next());
  }

  // now, break the cycles and get the acyclic digraph
  BreadthFirstCycleBreaker cycleBreaker = new BreadthFirstCycleBreaker(graph.getPanRoot());

  // The breaker is seeded with the pan root, which may be null here.
  Digraph dag = cycleBreaker.breakCycles(graphCopy);
  layers = (new LongestPathLayering(dag)).assignLayers();
  BarycentricOrdering.order(layers);

  // Each vertex gets an x from its WidthFunc width, with PadBetweenNodes between neighbours.
  xcoords = (new BrandesKopfPositioning(PadBetweenNodes, new WidthFunc(dag))).assignXCoordinates(layers);

}

/** Create BNodeGlyph objects from the position info */
private final RectGeom layoutNodes()
{
  // define some locals to use for right & bottom calculation
  vertexToWidget = new HashMap();
  // Starting at 0 means an empty layout yields 0 x 0 bounds.
  double right = 0;
  double bottom = 0;

  // ascertain the y values for each rank
  int[] ranks = rankHeights();

  for (int i=0; i<xcoords.length; ++i)
  {
    BrandesKopfPositioning.PosInfo info = xcoords[i];
    int yvalue = ranks[info.rank];

    // calculate real pixel layout
    BWidget widget;
    // Any vertex that is not a BPanNode is treated as a dummy.
    if (isPanNode(xcoords[i].vertex))
    {
      BNodeGlyph node = new BNodeGlyph(this, (BPanNode)info.vertex);
      node.computePreferredSize();
      node.setBounds(Margin + info.x, Margin + yvalue, node.getPreferredWidth(), node.getPreferredHeight());
      widget = node;
    }
    else
    {
      // don't render a dummy at this point...we will not lay links off of these...
      RectGeom bounds = new RectGeom(DummyWidth, BNodeGlyph.NodeHeight);
      BRect shape = new BRect(bounds);
      shape.setStroke(BBrush.DEFAULT);
      // Dummies stay invisible but are still placed and added, because layoutLinks routes links
      // through their bounds.
      shape.setBounds(Margin + info.x, Margin + yvalue, bounds.width+2, bounds.height+2);
      shape.setVisible(false);
      widget = shape;
    }

    // calculate new extends of the whole graph
    right  = Math.max(right,  widget.getX() + widget.getWidth() + Margin);
    bottom = Math.max(bottom, widget.getY() + widget.getHeight() + Margin);

    // remember new widget & add it to this widget
    vertexToWidget.put(info.vertex, widget);
    add(null, widget);

  }

  // calculate new extents
  return new RectGeom(0, 0, right, bottom);
}

/** Compute the y offset of each rank from the out edge counts of the rank above */
private final int[] rankHeights()
{
  // ranks[0] stays 0, and each later rank is offset from the one above; an empty layer set gives
  // an empty array.
  int[] ranks = new int[layers.height()];

  for (int i=0; i<layers.height()-1; ++i)
  {
    int maxOutputs = 0;
    LayerSet.Layer layer = layers.getLayer(i);
    for (int j=0; j<layer.width(); ++j)
    {
      int outputs = layers.dag.getOutEdges(layer.getVertex(j)).size();
      maxOutputs = Math.max(maxOutputs, outputs);
    }

    // Adds one LayerHeight per 5 out edges of the busiest vertex in the rank above, capped at 4.
    // For example, 0-4 edges give 1, 12 give 3, and 20 give 5, capped to 4.
    int linkHeight = 1 + maxOutputs/5;  // rough estimate
    linkHeight = Math.min(4, linkHeight);
    ranks[i+1] = ranks[i] + linkHeight * LayerHeight;
  }

  return ranks;
}

/**
 * Create a BLinkGlyph for each edge between two pan nodes, routing
 * it through the dummy vertices in between.
 */
private final void layoutLinks()
{
  // for simplicity, use the dag
  // with all cycles broken.
  Digraph dag = layers.dag;

  for (Iterator vertices = dag.vertices().iterator(); vertices.hasNext();)
  {
    Object vertex = vertices.next();

    // links start only at real nodes
    if (dag.isDummyVertex(vertex)) continue;

    for (Iterator edges=(dag.getOutEdges(vertex)).iterator();
         edges.hasNext();)
    {
      Edge edge = (Edge)edges.next();
      // Out edges of a vertex must have it as tail; anything else means the dag is inconsistent.
      if (!edge.tail.equals(vertex)) throw new IllegalStateException();

      // Only BPanNode vertices got a BNodeGlyph in layoutNodes, so every non-dummy vertex is
      // expected to be a pan node.
      BNodeGlyph pa = (BNodeGlyph)getNodeWidget(edge.tail);

      BNodeGlyph pb;

      // follow the chain of dummies up to the target node
      Object to = edge.head;
      // Dummy widgets are collected in order from source to target.
      Array elements = new Array(BRect.class);
      while (dag.isDummyVertex(to))
      {
        elements.add(getNodeWidget(to));
        Set outEdges = dag.getOutEdges(to);
        // A dummy must have exactly one out edge, or the chain to the target would be ambiguous.
        if (outEdges.size() != 1) throw new IllegalStateException();
        to = ((Edge)(outEdges.toArray())[0]).head;
      }
      pb = (BNodeGlyph)getNodeWidget(to);

      BLinkGlyph link = new BLinkGlyph(pa, pb, elements);

      IRectGeom bounds = link.bounds();
      // The link spans from the panel origin to its far corner, so waypoints taken from node
      // coordinates paint in place.
      link.setBounds(0.0, 0.0,
                       bounds.x() + bounds.width(),
                       bounds.y() + bounds.height());

      add(null, link);
    }
  }
}

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

private final boolean isPanNode(Object vertex)
{
  return (vertex instanceof BPanNode);
}

private final BWidget getNodeWidget(Object vertex)
{
  return (BWidget)vertexToWidget.get(vertex);
}

/** Provide width calculation to the positioning */
private static class WidthFunc implements BrandesKopfPositioning.IWidthFunction
{
  public WidthFunc(Digraph dag)
  {
    this.dag = dag;
  }

  public double width(Object vertex)
  {
    // Dummies are checked first and get the fixed DummyWidth.
    if (dag.isDummyVertex(vertex)) return DummyWidth;

    if (vertex instanceof BPanNode)
      return BNodeGlyph.preferredWidth((BPanNode)vertex);

    // Only dummies and BPanNode vertices are allowed in the layout.
    throw new IllegalArgumentException("vertex not dummy or BPanNode: " + vertex.getClass());
  }

  Digraph dag;

}


////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

/** Type */
public static final Type TYPE = Sys.loadType(BHierarchicalPan.class);
public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////


private final static int Margin = 30;
// pick the fixed width of a dummy node
// big enough for a link to "render" on it.
private final static int DummyWidth = 3;
private final static int PadBetweenNodes = 12;
/**
 * preferredHeight ignores its argument, so null is accepted here. A layer is twice a node height
 * plus 6.
 */
private final static int LayerHeight = 2 * (int)BNodeGlyph.preferredHeight(null) + 6;

/**
 * Set by sugiyamaLayout and read by the later layout stages.
 */
private LayerSet layers;
private BrandesKopfPositioning.PosInfo[] xcoords;
private HashMap vertexToWidget;

}
