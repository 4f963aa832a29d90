package com.tridium.pansheet.digraph.algo;

import com.tridium.pansheet.digraph.Digraph;
import com.tridium.pansheet.digraph.Edge;
import com.tridium.pansheet.digraph.LayerSet;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.baja.util.Array;

/**
 * Assigns x coordinates to layered vertices. Two mirrored alignment runs are made and their
 * results averaged.
 */
public class BrandesKopfPositioning
{
  
  /**
   * Stores layers and the conflict set in fields, so calls on one instance must not overlap. The
   * order inside each layer must already be final.
   */
  public PosInfo[] assignXCoordinates(LayerSet layers)
  {
    this.layers = layers;
    dag    = layers.dag;
    
    type1  = new HashSet();
    markType1Conflicts();
    
    BkRun rn = new RightToDown();
    rn.align();
    
    BkRun ln = new LeftToDown();
    ln.align();
    
    return mediate(rn, ln);
  }
  
  /**
   * Width of a vertex in x units. The one-argument constructor uses 1.0 for every vertex.
   */
  public interface IWidthFunction
  {
    public double width(Object V);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////////////
  private LayerSet layers;
  private Digraph  dag;
  private final double padBetweenNodes;
  private final IWidthFunction widthFunction;
  private HashSet type1;
  
  //////////////////////////////////////////////////////////////////////////
  // Private
  //////////////////////////////////////////////////////////////////////////
  private final void markType1Conflicts()
  {
    // Skips the first and last layer pairs. Between layers i and i+1, it marks every edge that
    // crosses a segment running from one dummy vertex to another.
    for (int i=1; i<layers.height()-2; i++)
    {
      LayerSet.Layer Li   = layers.getLayer(i);
      LayerSet.Layer Lip1 = layers.getLayer(i+1);
      
      for (int k=0; k<Li.width(); k++)
      {
        Object V = Li.getVertex(k);
        
        // Is V a dummy vertex?
        if (dag.isDummyVertex(V))
        {
          // Is there an inner dummy segment above?
          Object f = null;
          // f is assigned inside the test. It is the vertex directly below dummy V.
          if (dag.isDummyVertex(f = getDummyHead(V)))
          {
            int l = Lip1.pos(f);
            
            // Mark every edge that crosses the inner dummy segment
            //
            // First handle those vert that occur before the "above" dummy
            for (int kpr=0; kpr<k; kpr++)
            {
              for (int lpr=l+1; lpr<Lip1.width(); lpr++)
              {
                Edge e = new Edge(Li.getVertex(kpr), Lip1.getVertex(lpr));
                if (dag.containsEdge(e))
                {
                  type1.add(e);
                  // Both orientations are stored, so a lookup matches whichever way the pair is
                  // built.
                  type1.add(e.reverse());
                }
              }
            }
            
            // Then handle those vert that occur after the "above" dummy
            for (int kpr=k+1; kpr<Li.width(); kpr++)
            {
              for (int lpr=0; lpr<l; lpr++)
              {
                Edge e = new Edge(Li.getVertex(kpr), Lip1.getVertex(lpr));
                if (dag.containsEdge(e))
                {
                  type1.add(e);
                  type1.add(e.reverse());
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * The segment must have exactly one out-edge, otherwise this throws IllegalStateException.
   * Returns that edge's head.
   */
  private final Object getDummyHead(Object segment)
  {
    // All segments must have an out degree of 1!
    if (dag.outDegree(segment) != 1)
      throw new IllegalStateException("tail: " + segment);
    
    Set s = dag.getOutEdges(segment);
    Edge E = (Edge)s.toArray()[0];
    return E.head;
  }
  
  /**
   * Averages the two runs per vertex. Both runs hold the same vertices because initialize fills
   * them from the same layers.
   */
  private final PosInfo[] mediate(BkRun rn, BkRun ln)
  {
    PosInfo[] p = new PosInfo[rn.align.size()];
    
    int i = 0;
    double minX = 0;
    // The order of the result follows HashMap iteration, which is unspecified. Each PosInfo
    // carries its own rank and rankPos.
    for (Iterator k = rn.align.values().iterator(); k.hasNext(); )
    {
      AlignRec ri = (AlignRec)k.next();
      AlignRec li = (AlignRec)ln.align.get(ri.vertex);
      
      p[i] = new PosInfo(ri.vertex, ri.rank, ri.rankPos);
      p[i].x = (ri.x + li.x) / 2;
      minX = Math.min(minX, p[i].x);
      i++;
    }

    // a class shifted left of 0 takes the whole picture along back to 0
    for (i=0; i<p.length; i++)
      p[i].x -= minX;

    return p;
  }
  
  /////////////////////////////////////////////////////////////////////
  //
  // AlignRec
  //
  /////////////////////////////////////////////////////////////////////
  public class AlignRec extends PosInfo
  {
    public boolean isRoot()
    {
      return this.root.equals(this.vertex);
    }
    
    public String toString()
    {
      StringBuffer s = new StringBuffer(super.toString());
      
      s.append("  Align: " ).append(align).append('\n' );
      s.append("  Root: "  ).append(root) .append('\n' );
      s.append("  Shift: " ).append(shift).append('\n' );
      
      return s.toString();
    }
    
    private final void resetFields()
    {
      // Infinity means no shift has been recorded yet, so the first Math.min takes the real value.
      shift      = Double.POSITIVE_INFINITY;
      blockWidth = Double.NaN;
    }
    
    ///////////////////////////////////////////////////////////
    // Public
    ///////////////////////////////////////////////////////////
    public AlignRec(Object vertex, int rank, int rankPos)
    {
      super(vertex, rank, rankPos);
      resetFields();
      
      align = root = sink = vertex;
    }

    /**
     * root is the top vertex of the block. align is the next member, and the last member links
     * back to root, so a walk can go round the ring. sink names the class. blockWidth matters only
     * on a root.
     */
    public Object root, align, sink;
    public double shift, blockWidth;
  }

  /////////////////////////////////////////////////////////////////////
  //
  // PosInfo
  //
  /////////////////////////////////////////////////////////////////////
  public static class PosInfo
  {
    public String toString()
    {
      StringBuffer s = new StringBuffer();
      
      s.append("  x: " ).append(x).append('\n')
       .append("  (" ).append(rank).append(',').append(rankPos).append(")\n");
      
      return s.toString();
    }
    
    
    /**
     * Marks an unplaced vertex. placeBlock returns early for anything else.
     */
    public final static double UndefinedX = Double.NEGATIVE_INFINITY;
    
    public PosInfo(Object v, int r, int rp)
    {
      vertex = v;
      rank   = r;
      rankPos = rp;
      
      x      = UndefinedX;
    }
    
    public double x;
    public final int rank, rankPos;
    public final Object vertex;
  }

  /////////////////////////////////////////////////////////////////////
  //
  // Run
  //
  /////////////////////////////////////////////////////////////////////
  abstract class BkRun
  {
    /**
     * Order matters: records are created, then blocks are formed, then roots are placed, then
     * members are positioned from their root.
     */
    public final void align()
    {
      initialize();
      verticallyAlign();
      horizontalCompaction();
      assignXCoords();
    }

    protected abstract void verticallyAlign();

    /**
     * Only roots are placed here. Roots are collected in HashMap order, and assignXCoords later
     * walks that list.
     */
    protected final void horizontalCompaction()
    {
      for (Iterator k = align.values().iterator(); k.hasNext(); )
      {
        AlignRec    a = (AlignRec)k.next();
        if (a.isRoot())
        {
          roots.add(a);
          placeBlock(a);
        }
      }
    }

    protected abstract void placeBlock(AlignRec a);
  
    protected abstract void assignXCoords();
    
    
    private final void initialize()
    {
      align = new HashMap();
      roots = new Array(AlignRec.class);
      
      for (int i=0; i<layers.height(); i++)
      {
        LayerSet.Layer layer = layers.getLayer(i);
        
        for (int j=0; j<layer.width(); j++)
        {
          Object p = layer.getVertex(j);
          AlignRec a = new AlignRec(p, i, j);
          // The width is set right away, so the NaN from the record's reset never survives.
          a.blockWidth = widthFunction.width(p);
          align.put(p, a);
        }
      }
    }

    protected AlignRec getRec(Object v)
    {
      return (AlignRec)align.get(v);
    }

    protected void dumpAlignment()
    {
      for (Iterator k = align.keySet().iterator(); k.hasNext(); )
      {
        Object    v = k.next();
        AlignRec r = (AlignRec)align.get(v);

        System.out.print("Vertex " + v + ": ");
        
        if (r.isRoot())
          System.out.println("width = " + r.blockWidth);
        else
          System.out.println();
        
        System.out.println(r);
        System.out.println();
      }
    }
    
    ///////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////
    public HashMap        align;
    public Array          roots;
  }

  /////////////////////////////////////////////////////////////////////
  //
  // RightToDown
  //
  /////////////////////////////////////////////////////////////////////
  class RightToDown extends BkRun
  {
    /**
     * Tries the median upper neighbour or neighbours: dV=4 gives indices 1 and 2, and dV=3 gives
     * only 1. r only grows, so blocks in a layer never cross.
     */
    protected void verticallyAlign()
    {
      for (int i=0; i<layers.height(); i++)
      {
        int r = -1;
        LayerSet.Layer Li = layers.getLayer(i);
        
        for (int k=0; k<Li.width(); k++)
        {
          Object V = Li.getVertex(k); // a vertex in layer i
          int dV = dag.inDegree(V);    // the degree of the vertex in the DAG

          // Does v have any upper neighors?
          if (dV != 0)
          {
            Array U = getUpperNeighbors(V, layers.getLayer(i-1));
            // Every in-neighbour of V must lie in the layer directly above.
            if (dV != U.size())
              throw new IllegalStateException();
 
            int M = (int)Math.floor((dV-1)/2.0d);
            int m = (int)Math.ceil((dV-1)/2.0d);
            
            for (int x=M; x<=m; x++)
            {
              AlignRec v = getRec(V);
              Object Am = U.get(x);
  
              // Only a vertex not yet joined to a block may join one.
              if (v.align.equals(V))
              {
                AlignRec um = getRec(Am);
  
                if (!type1.contains(new Edge(Am, V)))
                {
                  if (r < um.rankPos)
                  {
                    um.align = V;
                    v.root   = um.root;
                    v.align  = v.root;
                    r        = um.rankPos;

                    AlignRec rv = getRec(v.root);
                    // The root's blockWidth grows to fit the widest member.
                    rv.blockWidth = Math.max(rv.blockWidth, v.blockWidth);
                  }
                }
              }
            }
          }
        }
      }
    }

    /**
     * Returns the vertices of L with an edge into V, ordered by rankPos.
     */
    protected Array getUpperNeighbors(Object V,
                                      LayerSet.Layer L)
    {
      Array U = new Array();
      
      for (int x=0; x<L.width(); x++)
      {
        Object W = L.getVertex(x);
        if (layers.dag.containsEdge(W, V))
          U.add(W);
      }
      
      U = U.sort(new Comparator()
      {
        public final int compare(Object o1, Object o2)
        {
          AlignRec u1 = getRec(o1);
          AlignRec u2 = getRec(o2);
          return u1.rankPos - u2.rankPos;
        }
      });
      
      return U;
    }

    /**
     * Recursive. Each block is placed after the block of every left neighbour it touches, so
     * recursion depth grows with the number of blocks to its left.
     */
    protected void placeBlock(AlignRec v)
    {
      if (v.x != PosInfo.UndefinedX)
        return; // already placed
      
      // Any vertex in a block is assigned in order to minimize the distance
      // between the vertices and the keep within a node separation. I.e., :
      // v.x = 0
      // repeat
      //   w <- predecessor of v within the same block
      //   if w exists then
      //     u <- representative (root) vertex of the block containing w
      //     Place block with v?
      //     v.x = max(v.x, u.x + delta(w, v)
      //   v <- w
      // until v == w (ring around)
      // 
      // TODO: Requires a little more explanation!
      
      v.x = 0;
      AlignRec rec = v;
      do
      {
        if (hasPred(rec))
        {
          Object    pV = pred(rec);
          AlignRec ius = getRec(pV);
          AlignRec us  = getRec(ius.root);
          placeBlock(us);

          // A block first takes the class (sink) of the first neighbour block it meets.
          if (v.sink.equals(v.vertex))
            v.sink = us.sink;
         
          if (!v.sink.equals(us.sink))
          {
            // the class of us moves by the least such gap, to keep clear of v (see assignXCoords)
            AlignRec rec2 = getRec(us.sink);
            // For example, v.x=10, us.x=2, width 3 and pad 1 give a gap of 4.
            rec2.shift = Math.min(rec2.shift, (v.x - us.x - us.blockWidth - padBetweenNodes));
          }
          else
          {
            if (us.isRoot())
              v.x = Math.max(v.x, us.x + us.blockWidth + padBetweenNodes);
            else
              throw new IllegalStateException();
          }
        }

        // Follows the ring of the block and stops after coming back round to v.
        rec = getRec(rec.align);
      }
      while (!rec.vertex.equals(v.vertex));
    }
    
    protected boolean hasPred(AlignRec rec)
    {
      return rec.rankPos > 0;
    }

    protected Object pred(AlignRec rec)
    {
      return layers.getLayer(rec.rank).getVertex(rec.rankPos-1);
    }

    /**
     * Members are computed first, from their root's unshifted x. Roots are shifted afterwards, so
     * swapping the loops would add the shift twice. Each vertex is centred in its block: block
     * width 3 and own width 1 give an offset of 1.
     */
    protected void assignXCoords()
    {
      for (Iterator k = align.values().iterator(); k.hasNext(); )
      {
        AlignRec    v = (AlignRec)k.next();
        if (v.isRoot())
          continue;
        
        AlignRec    u = getRec(v.root);
        v.x = u.x + shift(u) + (u.blockWidth - widthFunction.width(v.vertex))/2;
      }
      
      for (int k=0; k<roots.size(); k++)
      {
        AlignRec u = (AlignRec)roots.get(k);
        u.x += shift(u) + (u.blockWidth - widthFunction.width(u.vertex))/2;
      }
    }

    /** How far the class of the root's block moves right: its sink's shift, if any */
    protected double shift(AlignRec root)
    {
      double s = getRec(root.sink).shift;
      // A class with no recorded shift does not move.
      return (s == Double.POSITIVE_INFINITY) ? 0 : s;
    }

    ///////////////////////////////////////////////////////////
    // Public
    ///////////////////////////////////////////////////////////
    public RightToDown()
    {
    }
  }
  
  
  /////////////////////////////////////////////////////////////////////
  //
  // LeftToDown
  //
  /////////////////////////////////////////////////////////////////////
  class LeftToDown extends RightToDown
  {
    /**
     * Mirror of RightToDown. Each layer is scanned from right to left, medians are tried from the
     * higher index down, and r must keep falling. It starts at layer 1, so layer 0 is never asked
     * for upper neighbours.
     */
    protected void verticallyAlign()
    {
      for (int i=1; i<layers.height(); i++)
      {
        LayerSet.Layer Li = layers.getLayer(i-1), Lip1 = layers.getLayer(i);
        int r = Integer.MAX_VALUE;
        for (int k=Lip1.width()-1; k>=0; k--)
        {
          Object V = Lip1.getVertex(k); // a vertex in layer i
          int dV = dag.inDegree(V);    // the degree of the vertex in the DAG

          // Does v have any upper neighors?
          if (dV != 0)
          {
            Array U = getUpperNeighbors(V, Li);
            if (dV != U.size())
              throw new IllegalStateException();
 
            int M = (int)Math.ceil((dV-1)/2.0d);
            int m = (int)Math.floor((dV-1)/2.0d);
            
            for (int x=M; x>=m; x--)
            {
              AlignRec v = getRec(V);
              Object Am = U.get(x);
  
              if (v.align.equals(V))
              {
                AlignRec um = getRec(Am);
  
                if (!type1.contains(new Edge(Am, V)))
                {
                  if (r > um.rankPos)
                  {
                    um.align = V;
                    v.root   = um.root;
                    v.align  = v.root;
                    r        = um.rankPos;

                    AlignRec rv = getRec(v.root);
                    rv.blockWidth = Math.max(rv.blockWidth, v.blockWidth);
                  }
                }
              }
            }
          }
        }
      }
    }

    /**
     * Places blocks leftward from 0, so every x is at most 0. The neighbour checked is the one on
     * the right.
     */
    protected void placeBlock(AlignRec v)
    {
      if (v.x != PosInfo.UndefinedX)
        return; // already placed
      
      // Any vertex in a block is assigned in order to minimize the distance
      // between the vertices and the keep within a node separation. I.e., :
      // v.x = 0
      // repeat
      //   w <- predecessor of v within the same block
      //   if w exists then
      //     u <- representative (root) vertex of the block containing w
      //     Place block with v?
      //     v.x = min(v.x, u.x - delta(w, v)
      //   v <- w
      // until v == w (ring around)
      // 
      // TODO: Requires a little more explanation!
      
      v.x = 0;
      AlignRec rec = v;
      do
      {
        if (hasPred(rec))
        {
          Object    pV = pred(rec);
          AlignRec ius = getRec(pV);
          AlignRec us  = getRec(ius.root);
          placeBlock(us);

          if (v.sink.equals(v.vertex))
            v.sink = us.sink;
         
          if (!v.sink.equals(us.sink))
          {
            // the class of us moves right to keep clear of v; the gap is kept negated (see shift)
            AlignRec rec2 = getRec(us.sink);
            rec2.shift = Math.min(rec2.shift, (us.x - v.x - v.blockWidth - padBetweenNodes));
          }
          else
          {
            if (us.isRoot())
              v.x = Math.min(v.x, us.x - padBetweenNodes - v.blockWidth);
            else
              throw new IllegalStateException();
          }
        }

        // Tracks the most negative x, which assignXCoords lifts back to 0.
        minX = Math.min(minX, v.x);
        rec = getRec(rec.align);
      }
      while (!rec.vertex.equals(v.vertex));
    }
    
    protected boolean hasPred(AlignRec rec)
    {
      return (rec.rankPos + 1) != layers.getLayer(rec.rank).width();
    }

    protected Object pred(AlignRec rec)
    {
      return layers.getLayer(rec.rank).getVertex(rec.rankPos+1);
    }

    /**
     * Roots are lifted before members are derived from them, so the leftmost root lands at 0.
     */
    protected void assignXCoords()
    {
      for (int i=0; i<roots.size(); i++)
      {
        AlignRec r = (AlignRec)roots.get(i);
        r.x += Math.abs(minX);
      }
      
      super.assignXCoords();
    }

    /** Here a sink's shift is kept negated, so that the smallest one wins as well */
    protected double shift(AlignRec root)
    {
      return -super.shift(root);
    }

    private final void resetFields()
    {
      // Starts at +infinity so that the first placed x always sets it.
      minX   = Double.POSITIVE_INFINITY;
    }
    
    ///////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////
    private double minX;
    
    ///////////////////////////////////////////////////////////
    // Package
    ///////////////////////////////////////////////////////////
    LeftToDown()
    {
      resetFields();
    }
  }
  
  public BrandesKopfPositioning(double padNodesHorz)
  {
    this(padNodesHorz, new IWidthFunction()
    {
      @Override public final double width(Object V)
      {
        return 1.0d;
      }
    });
  }
  /**
   * padNodesHorz is the horizontal gap kept between neighbouring blocks.
   */
  public BrandesKopfPositioning(double padNodesHorz, IWidthFunction widthFunction)
  {
    this.padBetweenNodes = padNodesHorz;
    this.widthFunction   = widthFunction;
  }
}
