/*
 * Tests how a PanGraph is filled and read back. The graph can come from a BPanTestNetwork set to a
 * named test graph, from a TestNetwork, from addLink calls, or from a BExportedPan built out of
 * another graph's link pairs. The helpers load, ids and links are shared by the tests: load builds
 * a fresh network and graph for each call, ids compares node sets by primary id, and links counts
 * directed edges. The tests also check how signal strength maps to bars and what dump writes.
 */
package com.tridium.pansheet;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.nsedona.pan.BPanLink;
import com.tridium.nsedona.pan.BPanNode;
import com.tridium.nsedona.pan.BSignalBars;
import com.tridium.nsedona.pan.LinkPair;
import com.tridium.pansheet.adapter.BPanTestNetwork;
import com.tridium.pansheet.adapter.BTestEnum;
import com.tridium.pansheet.adapter.TestNetwork;
import com.tridium.pansheet.export.BExportedPan;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.baja.util.BNameMap;

import org.junit.jupiter.api.Test;

public class PanNetworkTest
{
  /**
   * Each call builds its own network and graph, so no test sees nodes another test loaded.
   */
  static PanGraph load(BTestEnum which)
  {
    BPanTestNetwork net = new BPanTestNetwork();
    net.setPanTest(which);
    PanGraph g = new PanGraph();
    net.loadPanGraph(g);
    return g;
  }

  /**
   * A set of primary ids, so assertions against Set.of ignore node order and duplicate ids.
   */
  static Set<String> ids(PanGraph g)
  {
    return Arrays.stream(g.nodes()).map(BPanNode::getPrimaryId).collect(Collectors.toSet());
  }

  /**
   * Sums the out-degrees, which counts each directed edge once; a link held in both directions
   * counts twice, e.g. the diamond's four links give 8.
   */
  static int links(PanGraph g)
  {
    int n = 0;
    for (BPanNode v : g.nodes()) n += g.outDegree(v);
    return n;
  }

  @Test
  public void testNetworksLoadTheChosenGraph()
  {
    PanGraph diamond = load(BTestEnum.diamond);
    assertEquals("Coordinator", diamond.getPanRoot().getPrimaryId());
    assertEquals(Set.of("Coordinator", "Beta", "Charlie", "Delta"), ids(diamond));
    // four links, each stored both ways
    assertEquals(8, links(diamond));

    // Test graphs can also be chosen by name through BTestEnum.make; "bary1" loads 5 nodes and 14
    // directed edges.
    PanGraph bary = load(BTestEnum.make("bary1"));
    assertEquals(5, bary.cardinality());
    assertEquals(14, links(bary));

    PanGraph empty = load(BTestEnum.empty);
    assertEquals(0, empty.cardinality());
    assertNull(empty.getPanRoot());

    // The nodes still load when there are two roots, but getPanRoot is expected to stay null.
    PanGraph two = load(BTestEnum.make(BTestEnum.TWO_ROOTS));
    assertNull(two.getPanRoot());
    assertEquals(5, two.cardinality());
  }

  @Test
  public void addLinkKeepsDataAndFillsTheReturnRoute()
  {
    PanGraph g = new PanGraph();
    BPanNode a = new BPanNode("a"), b = new BPanNode("b"), c = new BPanNode("c");
    BPanLink ab = new BPanLink(70, 10, 1);
    // Adding a to b with data stores that data as the a to b edge and puts a placeholder link,
    // flagged to ignore its data, on the b to a edge; the pair's strength is read from ab, here
    // 70.
    g.addLink(a, b, ab);
    LinkPair p = g.getLinkPair(a, b);
    assertSame(ab, p.aTob);
    assertTrue(p.bToa.getIgnoreLinkData(), "the return route has no data of its own");
    assertEquals(70, p.getSignalStrength());

    // a later link the other way replaces the placeholder; data given earlier stays
    BPanLink ba = new BPanLink(40, 10, 1);
    // The test expects the b to a data to replace the placeholder and the pair's strength to read
    // 40 from it, not 70 from ab.
    g.addLink(b, a, ba);
    assertSame(ba, g.getEdgeData(b, a));
    assertEquals(40, g.getLinkPair(a, b).getSignalStrength());

    // With null data the edge still gets a link object, flagged to ignore its data, so getEdgeData
    // never returns null for an existing link.
    g.addLink(a, c, null);
    assertTrue(((BPanLink)g.getEdgeData(a, c)).getIgnoreLinkData());

    // Null nodes are rejected with a NullPointerException, and asking for the pair of two nodes
    // with no link between them throws IllegalArgumentException.
    assertThrows(NullPointerException.class, () -> g.addLink(null, b, null));
    assertThrows(NullPointerException.class, () -> g.addLink(a, null, null));
    assertThrows(NullPointerException.class, () -> g.addPanNode(null));
    assertThrows(IllegalArgumentException.class, () -> g.getLinkPair(a, new BPanNode("x")));
  }

  @Test
  public void exportedPanGivesBackItsSnapshot()
  {
    PanGraph source = new PanGraph();
    new TestNetwork().load(source);

    BExportedPan exported = new BExportedPan();
    Set<String> links = new HashSet<>();
    // Only ordered pairs with a's id before b's are taken, so each linked pair is exported once;
    // the expected set still lists both directions, because loading a link pair fills both edges.
    for (BPanNode a : source.nodes())
      for (BPanNode b : source.nodes())
        if (a.getPrimaryId().compareTo(b.getPrimaryId()) < 0 && source.containsEdge(a, b))
        {
          exported.add(source.getLinkPair(a, b));
          links.add(a.getPrimaryId() + ">" + b.getPrimaryId());
          links.add(b.getPrimaryId() + ">" + a.getPrimaryId());
        }
    // The root travels separately from the link pairs.
    exported.setRoot(source.getPanRoot());

    PanGraph loaded = new PanGraph();
    exported.loadPanGraph(loaded);
    assertEquals(ids(source), ids(loaded));
    assertEquals("A", loaded.getPanRoot().getPrimaryId());
    Set<String> got = new HashSet<>();
    for (BPanNode a : loaded.nodes())
      for (BPanNode b : loaded.nodes())
        if (loaded.containsEdge(a, b)) got.add(a.getPrimaryId() + ">" + b.getPrimaryId());
    assertEquals(links, got);
    // the nodes are copies, not the source's own
    assertFalse(Arrays.asList(source.nodes()).contains(loaded.getPanRoot()));
    assertEquals("pansheet:PanSheetView", exported.getAgents(null).get(0).getAgentId());
  }

  @Test
  public void signalBars()
  {
    BExportedPan exported = new BExportedPan();
    // Nested make calls add one strength-to-bars entry each; 55 has no entry, so it falls to zero
    // bars.
    BNameMap m = BNameMap.make(BNameMap.make(BNameMap.DEFAULT, "20", "1"), "90", "4");
    exported.setBarsMap(BNameMap.make(m, "60", "3"));
    assertSame(BSignalBars.oneBar, exported.getSignalBars(20));
    assertSame(BSignalBars.threeBars, exported.getSignalBars(60));
    assertSame(BSignalBars.fourBars, exported.getSignalBars(90));
    assertSame(BSignalBars.zeroBars, exported.getSignalBars(55), "an unmapped strength shows no bars");

    BPanTestNetwork test = new BPanTestNetwork();
    // Strengths are paired on each side of each threshold: 0 gives zero bars, 1 to 10 one bar, 11
    // to 50 two, 51 to 80 three, and 81 four.
    int[] strengths = { 0, 1, 10, 11, 50, 51, 80, 81 };
    BSignalBars[] bars = { BSignalBars.zeroBars, BSignalBars.oneBar, BSignalBars.oneBar, BSignalBars.twoBars,
                           BSignalBars.twoBars, BSignalBars.threeBars, BSignalBars.threeBars, BSignalBars.fourBars };
    for (int i=0; i<strengths.length; i++)
      assertSame(bars[i], test.getSignalBars(strengths[i]), "strength " + strengths[i]);
  }

  @Test
  public void dumpWritesTheGraph()
  {
    PanGraph g = load(BTestEnum.diamond);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // dump writes to any OutputStream; the test checks the root, the node and edge counts, one
    // edge line and the adjacency list header.
    g.dump(out);
    String s = out.toString();
    assertTrue(s.contains("root=Coordinator"), s);
    assertTrue(s.contains("nodes:4"), s);
    assertTrue(s.contains("links:8"), s);
    assertTrue(s.contains("Beta -> Delta"), s);
    assertTrue(s.contains("Adjacency List:"), s);
  }
}
