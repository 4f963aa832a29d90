package com.tridium.pansheet.digraph.algo;

import com.tridium.pansheet.digraph.Digraph;
import com.tridium.pansheet.digraph.Edge;
import com.tridium.pansheet.digraph.LayerSet;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Implements the longest path layering algorithm for acyclic digraphs.
 * The resulting 'd-proper' layered digraph will expand long edges into
 * simpler long edges of length 1, and introduces "dummy" vertices
 * as necessary.
 *
 */
public class LongestPathLayering
{
  /**
   * Main API
   */
  public LayerSet assignLayers()
  {
    // Once every vertex is assigned, a later call returns the same layers without recomputing
    // them.
    if (U.size() == dag.cardinality()) return layers;

    // The first layer receives the sinks of the whole graph.
    LayerSet.Layer currentLayer = layers.newLayer();

    // The input must be acyclic. If no remaining vertex ever becomes a sink, U stops growing and
    // this loop does not end.
    while (U.size() != dag.cardinality())
    {
      Object sink = findSink();
      // No sink is left for the current layer, so that layer is closed. Only now do its vertices
      // enter Z, which keeps a vertex whose out-edge ends in the current layer out of that layer.
      if (sink == null)
      {
        currentLayer = layers.newLayer();
        Z.addAll(U);
      }
      else // assign the sink to the current layer
      {
        currentLayer.add(sink);
        U.add(sink);
      }
    }
    promoteVertices();
    normalize();

    return layers;
  }

  /**
   * Finds an unassigned vertex whose out-edges all lead into the layers
   * below the current layer, i.e. a sink of the remaining subgraph.
   */
  private final Object findSink()
  {
    for (Iterator vIter = dag.vertices().iterator(); vIter.hasNext();)
    {
      Object vertex = vIter.next();

      if (U.contains(vertex)) continue;

      boolean isSink = true;
      for (Iterator edges = dag.getOutEdges(vertex).iterator(); edges.hasNext();)
      {
        Edge outEdge = (Edge)edges.next();
        // The head must be in a closed layer, not merely assigned; a vertex with no out-edges
        // always qualifies.
        if (!Z.contains(outEdge.head))
        {
          isSink = false; break;
        }
      }
      if (isSink) return vertex;
    }
    return null;
  }


  private final void promoteVertices()
  {
    // Repeats whole passes until a pass moves no vertex.
    for (int i=0;true; i++)
    {
      boolean changedLayout = false;

      // Vertices in layer 0 are never promoted.
      for (int layIdx = 1; layIdx < layers.height(); layIdx++)
      {
        LayerSet.Layer layer = layers.getLayer(layIdx);

        for (int vIdx = 0; vIdx < layer.width(); )
        {
          Object vertex = layer.getVertex(vIdx);

          int maxInEdgeLayer = -1;  // highest layer with an incoming edge
          boolean promote = true;

          // test to see if the vertex should be promoted
          for (Iterator edges = dag.getInEdges(vertex).iterator(); edges.hasNext();)
          {
            Edge inEdge = (Edge) edges.next();
            // One in-edge whose tail ranks at layIdx - 1 keeps the vertex in place. Otherwise it
            // moves to one past the highest tail rank; with no in-edges that rank stays -1 and the
            // vertex goes to layer 0.
            maxInEdgeLayer = Math.max(maxInEdgeLayer, layers.rank(inEdge.tail));
            if (maxInEdgeLayer == layIdx - 1) // edge dictates no promotion
            {
              promote = false;
              break;
            }
          }
          // promote the vertex to the rank of its highest in-edge + 1
          if (promote)
          {
            changedLayout = true;
            layer.vertices.remove(vertex);
            layers.getLayer(maxInEdgeLayer + 1).add(vertex);
          }
          vIdx++;
        }
      }

      if (!changedLayout) return;
    }
  }

  /**
   * Introduce dummy vertices for edges spanning more than one layer
   * and generate new simple edges as necessary.
   */
  private final void normalize()
  {
    for (int i = 0; i < layers.height() - 2; i++)
    {
      LayerSet.Layer fromL = layers.getLayer(i);
      LayerSet.Layer toL = layers.getLayer(i+1);

      for (int j = 0; j < fromL.width(); j++)
      {
        Object vertex = fromL.getVertex(j);
        for (Iterator edges = dag.getOutEdges(vertex).iterator(); edges.hasNext();)
        {
          Edge edge = (Edge)edges.next();

          // The head is not in the next layer, so the edge spans several layers and is replaced by
          // a chain of unit edges.
          if (!toL.contains(edge.head))
          {
            dag.removeEdge(edge);
            String label = new StringBuffer("(* ").append(vertex).append(':').append(edge.head).append(", ").toString();

            Object from = vertex;
            int rank = i +1;
            // Adds one dummy per layer until the head's layer is reached, so the head must lie in
            // a later layer. Example: an edge a to d from layer 0 to layer 3 becomes a, "(* a:d,
            // 1)", "(* a:d, 2)", d, with every segment carrying the original edgeData.
            for (LayerSet.Layer next = layers.getLayer(rank); !next.contains(edge.head); next = layers.getLayer(++rank))
            {
              Digraph.DummyVertex dummy = new Digraph.DummyVertex(new StringBuffer().append(label).append(rank).append(')').toString());
              next.add(dummy);
              new Edge(from, dummy, edge.edgeData).addEdge(dag);
              from = dummy;
            }
            new Edge(from, edge.head, edge.edgeData).addEdge(dag);
          }
        }
      }
    }
  }

  public LongestPathLayering(Digraph inputDag)
  {
    this.dag = inputDag;
    U = new HashSet();
    Z = new HashSet();
    layers = new LayerSet(inputDag);
  }

  /** The directed acyclic graph to be layered */
  protected final Digraph dag;

  protected LayerSet layers;

  /** The assigned vertices in the subgraph */
  protected HashSet U;

  /** The set of all vertices in the layers below the current layer */
  protected HashSet Z;
}
