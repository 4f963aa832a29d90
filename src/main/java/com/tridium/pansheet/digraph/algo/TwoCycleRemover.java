package com.tridium.pansheet.digraph.algo;

import com.tridium.pansheet.digraph.Digraph;
import com.tridium.pansheet.digraph.Edge;

import java.util.Iterator;

/**
 * Removes 2-Cycles by collecting edges by their vertex with the largest
 * degree.  For example if out-degree(v) >= in-degree(v) then collect all
 * out-edges of v.
 */
public class TwoCycleRemover implements CycleBreaker
{
  /**
   * Builds a new digraph and leaves the input unchanged. Each vertex contributes all its
   * out-edges, or its in-edges when it has more of those.
   */
  public Digraph breakCycles(Digraph graph)
  {
    Digraph dag = new Digraph();
    for (Iterator v = graph.vertices().iterator(); v.hasNext();)
    {
      Object vertex = v.next();

      for (Iterator e = (graph.outDegree(vertex) >= graph.inDegree(vertex) ?
                          graph.getOutEdges(vertex) : graph.getInEdges(vertex)).iterator();
              e.hasNext();)
      {
      	Edge edge = (Edge)e.next();
        // Of u to v and v to u, only the edge added first is kept.
        if (!dag.containsEdge(edge.reverse()))
        	edge.addEdge(dag);
      }
    }
    return dag;
  }


  public static void main(String[] args)
  {
  	Digraph dag = new Digraph();
  	dag.addEdge("v0", "v1");
  	dag.addEdge("v1", "v2");
  	dag.addEdge("v2", "v1");
  	dag.addEdge("v2", "v3");
  	dag.dumpAdjacencyList("cycles");
  	new TwoCycleRemover().breakCycles(dag).dumpAdjacencyList("no cycles");

  }
}
