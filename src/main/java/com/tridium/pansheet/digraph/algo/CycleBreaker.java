package com.tridium.pansheet.digraph.algo;

import com.tridium.pansheet.digraph.Digraph;

/**
 * Each implementation returns a new Digraph. BergerShorCycleRemover also empties G.
 */
public interface CycleBreaker
{
  // Take any arbitrary cyclical graph and return a
  // Direct Acyclic Graph
  public Digraph breakCycles(Digraph G);
}
