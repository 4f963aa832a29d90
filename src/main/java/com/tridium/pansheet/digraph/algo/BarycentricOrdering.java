/*
 * Reorders the vertices inside each layer of a LayerSet so that each vertex sits near the average
 * position of its neighbours in the adjacent layer. order sweeps down, ranking each layer by its
 * in-edge tails in the previous layer. It then sweeps up, ranking each layer by its out-edge heads
 * in the next layer, and repeats while any layer is resorted. barycenter stores a value for each
 * vertex in a map, and BaryCompare reads that map while the layer's vertex array is replaced by a
 * sorted one.
 */
package com.tridium.pansheet.digraph.algo;

import com.tridium.pansheet.digraph.Digraph;
import com.tridium.pansheet.digraph.Edge;
import com.tridium.pansheet.digraph.LayerSet;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class BarycentricOrdering
{
  public static void order(LayerSet ls)
  {
    new BarycentricOrdering(ls).order();
  }

  private final void order()
  {
    // sweep down and up the layers until no layer changes (at most 100 passes)
    boolean changed = true;
    int     count   = 0;
    while (changed && count < 100)
    {
      count++;
      changed = false;
      // Down sweep: layer i is ranked against layer i-1, which may itself have just been resorted.
      for (int i=1; i<layers.height(); i++)
        changed |= barycenter(layers.getLayer(i-1), layers.getLayer(i), true);

      // Up sweep from the second-to-last layer: layer i is ranked by its out-edges into layer i+1.
      for (int i=layers.height()-2; i>=0; i--)
        changed |= barycenter(layers.getLayer(i+1), layers.getLayer(i), false);
    }

    // Reaching here with changed still set means the 100th pass resorted some layer; that last
    // ordering is kept.
    if (changed && count >= 100)
      System.out.println("######### Barycenter never converged");
  }
  
  /**
   * Ranks layer j against the fixed layer i and resorts j only if some vertex's value is below the
   * value of the vertex before it; returns whether j was resorted. With left set, in-edge tails
   * are looked up in i, otherwise out-edge heads, so each such neighbour must be a vertex of i.
   */
  private final boolean barycenter(LayerSet.Layer i, 
                                   LayerSet.Layer j, 
                                   boolean left)
  {
    boolean anyChanges = false;

    // cache original positions
    HashMap pos = new HashMap();
    for (int m=0; m<i.width(); m++)
      pos.put(i.getVertex(m), new Integer(m));
    
    HashMap baryCache = new HashMap();
    
    // calculate "barycenter" values for next layer
    double lastBary = -1;
    for (int n=0; n<j.width(); n++)
    {
      Object    V = j.getVertex(n);
      // b[0] keeps the current index n for breaking ties, and b[1] sums neighbour positions before
      // becoming their average.
      double[]  b = new double[] {n, 0};
      int      Cj = 0;
      
      for(Iterator k = (left ? dag.getInEdges(V) : dag.getOutEdges(V)).iterator(); k.hasNext(); Cj++)
      {
        Edge     E = (Edge)k.next();
        Integer  x = (Integer)((left ? pos.get(E.tail) : pos.get(E.head)));
        
        b[1] += x.doubleValue();
      }
      // a vertex with no edges toward layer i keeps its place after the one before it
      b[1] = (Cj == 0) ? lastBary : b[1] / Cj;
      baryCache.put(V, b);
      
      // E.g. a vertex whose tails sit at 0 and 3 gets 1.5; after a vertex at 2.0 this marks the
      // layer out of order, while a run such as 0, 0.5, 2 leaves it untouched.
      if (b[1] < lastBary)
        anyChanges = true;
        
      lastBary = b[1];
    }
    
    // now sort next layer by barycenters
    if (anyChanges)
      j.vertices = j.vertices.sort(new BaryCompare(baryCache));
      
    return anyChanges;
  }

  private static class BaryCompare implements Comparator
  {
    @Override public int compare(Object o1, Object o2)
    {
      
      double V = baryPos(o1) - baryPos(o2);
      if (V == 0.0D)
      {
        // E.g. two vertices both at 1.0 from indices 2 and 4 give -2 unreversed, putting 2 first,
        // and 2 reversed, putting 4 first.
        return (reverse?-1:1)*(origPos(o1) - origPos(o2));
      }
      else
      {
        return (V < 0.0D) ? -1 : 1;
      }
    }

    private final double baryPos(Object o)
    {
      return ((double[])vertToPos.get(o))[1];
    }

    private final int origPos(Object o)
    {
      return (int)((double[])vertToPos.get(o))[0];
    }

    private final void resetFields()
    {
      vertToPos = null;
    }
    
    ///////////////////////////////////////////////////////////
    // Public
    ///////////////////////////////////////////////////////////
    public BaryCompare(HashMap baryCache)
    {
      resetFields();
      this.vertToPos = baryCache;
      
      // ties are broken in a randomly chosen direction
      reverse = (new Random().nextInt(10))%2 == 0;
    }

    ///////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////
    HashMap vertToPos;
    /**
     * Drawn once per comparator, so one sort breaks every tie in the same direction; nextInt(10)
     * is even for 5 of its 10 values.
     */
    boolean reverse;
  }
  
  private LayerSet layers;
  private Digraph  dag;
  
  ///////////////////////////////////////////////////////////
  // Protected
  ///////////////////////////////////////////////////////////
  protected BarycentricOrdering(LayerSet ls)
  {
    this.layers = ls;
    this.dag    = ls.dag;
  }
}
