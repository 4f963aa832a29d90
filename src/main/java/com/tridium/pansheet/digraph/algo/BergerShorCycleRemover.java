/*
 * Builds a new digraph from the vertices of a snapshot of the input's vertex set, taken in order.
 * For each vertex it keeps either all its out-edges or all its in-edges, then removes that vertex
 * from the input graph, which the call therefore alters.
 */
package com.tridium.pansheet.digraph.algo;

import com.tridium.pansheet.digraph.Digraph;
import com.tridium.pansheet.digraph.Edge;

import java.util.Iterator;
import java.util.Set;

public class BergerShorCycleRemover implements CycleBreaker
{
  public Digraph breakCycles(Digraph graph)
  {
    Digraph out = new Digraph();
    final Object[] verts = graph.vertices().toArray();
    
    for (int i=0; i<verts.length; i++)
    {
      Object V = verts[i];
      Set E;
      // Ties keep the out-edges: in main's cycle 0→1, 1→0 the first vertex visited has one edge
      // each way.
      if (graph.outDegree(V) >= graph.inDegree(V))
        E = graph.getOutEdges(V);
      else
        E = graph.getInEdges(V);

      if (E.size() != 0 )
        for(Iterator k = E.iterator(); k.hasNext(); )
          ((Edge)k.next()).addEdge(out);
      else
        out.addVertex(V);
      
      graph.removeVertex(V);
    }

    return out;
  }
  
  public static void main(String[] args)
  {
    Digraph G = new Digraph();
    G.addEdge("0", "1");
    G.addEdge("1", "0");
    G.dumpAdjacencyList("original");
    BergerShorCycleRemover br = new BergerShorCycleRemover();
    br.breakCycles(G).dumpAdjacencyList("dag");
  }
}
