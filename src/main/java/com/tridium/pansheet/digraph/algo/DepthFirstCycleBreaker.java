package com.tridium.pansheet.digraph.algo;

import com.tridium.pansheet.digraph.Digraph;
import com.tridium.pansheet.digraph.Edge;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

/**
 * Drops only edges that point back onto the current path. Edges to finished vertices cannot close
 * a cycle, so they are kept.
 */
public class DepthFirstCycleBreaker implements CycleBreaker
{
  @Override
  public Digraph breakCycles(Digraph G)
  {
    Digraph dag = new Digraph();
    
    // Digraph with cardinality 0 has no cycles
    if (G.cardinality() == 0)
      return dag;
    
    working.clear();
    todo.clear();
    
    todo.addAll(G.vertices());

    Object entry;
    if (entryVertex == null)
      entry = todo.toArray()[0];
    else
      entry = entryVertex;
    
    // Repeats until every vertex is visited, which covers parts that cannot be reached from the
    // entry.
    while (!todo.isEmpty())
    {
      doBreakCycles(G, dag, entry);

      // This check is needed to prevent taking a an item off
      // the empty array
      if (!todo.isEmpty())
        entry = todo.toArray()[0];
      else
        entry = null;
    }
    
    return dag;
  }

  /**
   * Recursion depth equals the length of the current path.
   */
  private final void doBreakCycles(Digraph G, Digraph dag, Object current)
  {
    todo.remove(current);
    working.add(current);
    dag.addVertex(current);

    // working holds the current path: only an edge back onto it closes a cycle
    final Set E = G.getOutEdges(current);
    for(Iterator k = E.iterator(); k.hasNext(); )
    {
      Edge x = (Edge)k.next();
      if (!working.contains(x.head))
      {
        x.addEdge(dag);
        // An edge to a finished vertex is kept but not followed again.
        if (todo.contains(x.head))
          doBreakCycles(G, dag, x.head);
      }
    }
    // Removes current so that working again matches the caller's path.
    working.pop();
  }
  
  private Object entryVertex;
  private final HashSet todo;
  private final Stack working;

  public DepthFirstCycleBreaker()
  {
    this(null); // Entry vertex == null
  }

  public DepthFirstCycleBreaker(Object entryVertex)
  {
    this.entryVertex = entryVertex;
    todo   = new HashSet();
    working = new Stack();
  }
}
