/*
 * Runs the layout stages on small graphs one at a time: cycle breaking, longest-path layering,
 * barycentric ordering and Brandes-Kopf x positioning, together with the basic behaviour of
 * Digraph and Edge. Each call to cyclic() builds a new graph, so the original that a result is
 * checked against is never the object the breaker was given. layered() chains a breadth-first
 * breaker and layering, and the ordering and positioning tests start from its result. Other tests
 * build layers directly with the layer helper, which relies on newLayer putting each new layer on
 * top.
 */
package com.tridium.pansheet.digraph;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.pansheet.digraph.algo.BarycentricOrdering;
import com.tridium.pansheet.digraph.algo.BergerShorCycleRemover;
import com.tridium.pansheet.digraph.algo.BrandesKopfPositioning;
import com.tridium.pansheet.digraph.algo.BreadthFirstCycleBreaker;
import com.tridium.pansheet.digraph.algo.CycleBreaker;
import com.tridium.pansheet.digraph.algo.DepthFirstCycleBreaker;
import com.tridium.pansheet.digraph.algo.LongestPathLayering;
import com.tridium.pansheet.digraph.algo.TwoCycleRemover;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

/** The layout chain of BHierarchicalPan.sugiyamaLayout, stage by stage */
public class LayoutTest
{
  /** root r with a cycle a <-> b, a long edge r -> d and a back edge d -> r */
  static Digraph cyclic()
  {
    // Cycles: a and b point at each other, r and d point at each other, and r reaches back to
    // itself through a, c and d, with or without b.
    Digraph g = new Digraph();
    g.addEdge("r", "a");
    g.addEdge("a", "b");
    g.addEdge("b", "a");
    g.addEdge("b", "c");
    g.addEdge("c", "d");
    g.addEdge("r", "d");
    g.addEdge("d", "r");
    g.addEdge("a", "c");
    return g;
  }

  /**
   * A breaker must keep every vertex and may only keep edges the original has; an edge that was
   * reversed fails the last check unless the reverse edge was already there, as it is for a and b.
   */
  static void assertAcyclic(Digraph dag, Digraph original)
  {
    assertEquals(original.cardinality(), dag.cardinality());
    // repeatedly strip sources: an acyclic graph empties
    Digraph g = dag.copy();
    boolean removed = true;
    while (removed)
    {
      removed = false;
      // toArray takes a snapshot of the vertices, because removeVertex changes the map being
      // iterated, and a live keySet iterator would then throw ConcurrentModificationException.
      for (Object v : g.vertices().toArray())
        if (g.inDegree(v) == 0) { g.removeVertex(v); removed = true; }
    }
    // Each pass removes every current source, so an acyclic graph shrinks to nothing, while the
    // vertices of a cycle never reach in-degree zero and stay.
    assertEquals(0, g.cardinality(), "cycle left in the dag");
    for (Object v : dag.vertices())
      for (Edge e : dag.getOutEdges(v))
        assertTrue(original.containsEdge(e), "edge not in the original: " + e);
  }

  @Test
  public void cycleBreakersGiveDags()
  {
    // Each breaker is run both from the start vertex r and with no start given.
    CycleBreaker[] breakers = { new BreadthFirstCycleBreaker("r"), new DepthFirstCycleBreaker("r"),
                                new BreadthFirstCycleBreaker(), new DepthFirstCycleBreaker() };
    for (CycleBreaker b : breakers)
      assertAcyclic(b.breakCycles(cyclic()), cyclic());
    // An empty graph gives an empty dag rather than failing.
    assertEquals(0, new BreadthFirstCycleBreaker().breakCycles(new Digraph()).cardinality());
  }

  @Test
  public void cycleBreakersKeepWhatIsNoCycle()
  {
    // r -> b is a forward edge; the late source s and the lone z hold no cycle either
    Digraph g = edges(new Digraph(), "ra", "ab", "rb", "sb");
    g.addVertex("z");
    Digraph dfs = new DepthFirstCycleBreaker("r").breakCycles(g);
    assertTrue(dfs.containsEdge("r", "b") && dfs.containsEdge("s", "b"));
    assertEquals(5, dfs.cardinality());
    assertEquals(5, new BreadthFirstCycleBreaker("r").breakCycles(g).cardinality());
  }

  @Test
  public void demosRunToTheirEnd()
  {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf));
    try
    {
      // The demos print to the captured stream, and the finally block puts the real System.out
      // back even if one of them throws.
      BergerShorCycleRemover.main(new String[0]);
      TwoCycleRemover.main(new String[0]);
    }
    finally { System.setOut(old); }
    String out = buf.toString();
    assertTrue(out.contains("original") && out.contains("dag"), out);
    assertTrue(out.contains("no cycles"), out);
    // the 2-cycle v1 <-> v2 keeps one direction only
    Digraph g = new Digraph();
    g.addEdge("v1", "v2");
    g.addEdge("v2", "v1");
    Digraph d = new TwoCycleRemover().breakCycles(g);
    // The XOR holds only when exactly one direction of the 2-cycle survives.
    assertTrue(d.containsEdge("v1", "v2") ^ d.containsEdge("v2", "v1"));
  }

  static LayerSet layered()
  {
    Digraph dag = new BreadthFirstCycleBreaker("r").breakCycles(cyclic());
    return new LongestPathLayering(dag).assignLayers();
  }

  @Test
  public void layeringIsProperWithSourcesOnTop()
  {
    LayerSet ls = layered();
    assertTrue(ls.getLayer(0).contains("r"));
    // The test only requires at least four layers, enough for the longer paths from r down to d.
    assertTrue(ls.height() >= 4);
    int dummies = 0;
    for (int i=0; i<ls.height(); i++)
      for (int j=0; j<ls.getLayer(i).width(); j++)
      {
        Object v = ls.getLayer(i).getVertex(j);
        // A dummy vertex stands for one piece of a long edge, so it must have exactly one
        // out-edge, and every edge, dummy or not, must end on the next layer down.
        if (ls.dag.isDummyVertex(v)) { dummies++; assertEquals(1, ls.dag.outDegree(v)); }
        for (Edge e : ls.dag.getOutEdges(v))
          assertEquals(i + 1, ls.rank(e.head), "edge spans more than one layer: " + e);
      }
    assertTrue(dummies > 0, "the long edge r -> d needs dummies");
  }

  @Test
  public void orderingAndPositioningPlaceEveryVertex()
  {
    LayerSet ls = layered();
    int count = 0;
    // Ordering may only permute vertices inside their layers, so the total count must not change.
    for (int i=0; i<ls.height(); i++) count += ls.getLayer(i).width();
    BarycentricOrdering.order(ls);
    int after = 0;
    for (int i=0; i<ls.height(); i++) after += ls.getLayer(i).width();
    assertEquals(count, after);

    // One PosInfo is expected for each vertex, dummies included, with a defined x and a rank and
    // position that point back at that vertex.
    BrandesKopfPositioning.PosInfo[] p = new BrandesKopfPositioning(12.0).assignXCoordinates(ls);
    assertEquals(count, p.length);
    for (BrandesKopfPositioning.PosInfo info : p)
    {
      assertTrue(info.x != BrandesKopfPositioning.PosInfo.UndefinedX && !Double.isNaN(info.x), "x of " + info.vertex);
      assertSame(info.vertex, ls.getLayer(info.rank).getVertex(info.rankPos));
    }
    // within a layer, vertices keep their order and do not overlap
    for (BrandesKopfPositioning.PosInfo a : p)
      for (BrandesKopfPositioning.PosInfo b : p)
        if (a.rank == b.rank && a.rankPos < b.rankPos)
          assertTrue(a.x < b.x, a.vertex + " not left of " + b.vertex);
  }

  /** Edges given as tail and head letters */
  static Digraph edges(Digraph g, String... tailHeads)
  {
    // The first character is the tail and the rest is the head, e.g. "ra" adds r to a.
    for (String e : tailHeads) g.addEdge(e.substring(0, 1), e.substring(1));
    return g;
  }

  static LayerSet.Layer layer(LayerSet ls, String... vertices)
  {
    // newLayer inserts above every existing layer, so layers must be added from the bottom up; the
    // last layer added becomes layer 0.
    LayerSet.Layer l = ls.newLayer();
    for (String v : vertices) { ls.dag.addVertex(v); l.add(v); }
    return l;
  }

  @Test
  public void orderingUntanglesAroundASink()
  {
    // s has no edge toward layer 2; d -> e crosses c -> f until c and d swap
    LayerSet ls = new LayerSet(new Digraph());
    // Added bottom first, so the final order is r on layer 0, then p c s d q, then e f.
    LayerSet.Layer l2 = layer(ls, "e", "f");
    LayerSet.Layer l1 = layer(ls, "p", "c", "s", "d", "q");
    layer(ls, "r");
    for (int i=0; i<l1.width(); i++) ls.dag.addEdge("r", l1.getVertex(i));
    edges(ls.dag, "pe", "de", "cf", "qf");
    BarycentricOrdering.order(ls);
    // The relative order of d and c must match that of e and f, which is what leaves d to e and c
    // to f uncrossed.
    assertEquals(l1.pos("d") < l1.pos("c"), l2.pos("e") < l2.pos("f"));
  }

  @Test
  public void positioningShiftsSinkClassesApart()
  {
    // in each run, the block b-d (B-D) meets a neighbour of another class on layer 1
    LayerSet ls = new LayerSet(new Digraph());
    // Added first, this row ends up as layer 1 below a b B A; only b to d and B to D are edges, so
    // the remaining vertices on each side form classes of their own.
    layer(ls, "e", "f", "c", "d", "D", "C", "F", "E");
    layer(ls, "a", "b", "B", "A");
    edges(ls.dag, "bd", "BD");
    BrandesKopfPositioning.PosInfo[] p = new BrandesKopfPositioning(12.0).assignXCoordinates(ls);
    for (BrandesKopfPositioning.PosInfo a : p)
      for (BrandesKopfPositioning.PosInfo b : p)
        if (a.rank == b.rank && a.rankPos < b.rankPos)
          assertTrue(a.x >= 0 && a.x + 13 <= b.x, a.vertex + " at " + a.x + ", " + b.vertex + " at " + b.x);
  }

  @Test
  public void edgesAndCopies()
  {
    Digraph g = new Digraph();
    Edge e = g.addEdge("a", "b");
    e.edgeData = "data";
    // A duplicate addEdge returns the existing edge; Edge.addEdge then only copies its data onto
    // that edge, so the out-degree stays 1.
    assertSame(e, g.addEdge("a", "b"));
    new Edge("a", "b", "data").addEdge(g);
    assertEquals(1, g.outDegree("a"));
    // copy builds its own maps and edge set, so removing b from the copy leaves g's edge and data
    // intact.
    Digraph c = g.copy();
    c.removeVertex("b");
    assertEquals("data", g.getEdgeData("a", "b"));
    assertNull(g.getEdgeData("b", "a"));
    assertFalse(c.containsEdge(e));
    // getOutEdges returns a copy, so removing edges while iterating it does not disturb the
    // iteration.
    for (Iterator it = g.getOutEdges("a").iterator(); it.hasNext(); )
      g.removeEdge((Edge)it.next());
    assertEquals(0, g.inDegree("b"));
  }
}
