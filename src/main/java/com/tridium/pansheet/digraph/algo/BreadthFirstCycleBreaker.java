package com.tridium.pansheet.digraph.algo;

import com.tridium.pansheet.digraph.Digraph;
import com.tridium.pansheet.digraph.Edge;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.baja.util.Queue;

public class BreadthFirstCycleBreaker implements CycleBreaker
{
  public Digraph breakCycles(Digraph G)
  {
    Digraph dag = new Digraph();
    
    // Digraph with cardinality 0 has no cycles
    if (G.cardinality() == 0)
      return dag;
    
    todo.clear();
    working.clear();
    
    todo.addAll(G.vertices());

    Object entry;
    // The given entry is used only for the first search.
    if (entryVertex == null)
      entry = todo.toArray()[0];
    else
      entry = entryVertex;
    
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

  private final void doBreakCycles(Digraph G, Digraph dag, Object current)
  {
    working.enqueue(current);
    while (!working.isEmpty())
    {
      Object v = working.dequeue();
      todo.remove(v);

      Set E = G.getOutEdges(v);
      if (E.size() == 0)
      {
        dag.addVertex(v);
      }
      else
      {
        dag.addVertex(v); // kept even when none of its edges is
        for(Iterator k = E.iterator(); k.hasNext(); )
        {
          Edge x = (Edge)k.next();
          if (todo.contains(x.head))
          {
            x.addEdge(dag);
            working.enqueue(x.head);
          }
        }
      }
    }
  }
  
  private final void resetFields()
  {
    todo = new HashSet();
    working = new Queue();
  }

  ///////////////////////////////////////////////////////////
  // Attributes
  ///////////////////////////////////////////////////////////
  private final Object entryVertex;
  private HashSet todo;
  private Queue working;

  ///////////////////////////////////////////////////////////
  // Public
  ///////////////////////////////////////////////////////////
  public BreadthFirstCycleBreaker()
  {
    this(null); // Entry vertex == null
  }
  
  public BreadthFirstCycleBreaker(Object entryVertex)
  {
    resetFields();
    this.entryVertex = entryVertex;
  }
}
