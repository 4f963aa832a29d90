/*
 * Builds small fixed test graphs of plain BPanNodes into a PanGraph. The constructor creates six
 * nodes once, and load fills the given graph with the barycenter layout, so repeated loads reuse
 * the same node objects.
 */
package com.tridium.pansheet.adapter;

import com.tridium.nsedona.pan.BPanNode;
import com.tridium.pansheet.PanGraph;

/**
 * Build a simple graph and load it into a pan graph as a test case...
 */
public class TestNetwork
{
  public void load(PanGraph dGraph)
  {
    loadBaryTest(dGraph);
  }

  /** test simple diamond */
  private final void loadDiamond(PanGraph dGraph)
  {
    dGraph.setPanRoot(coord);
    dGraph.addLink(coord, A, null);
    dGraph.addLink(coord, B, null);
    dGraph.addLink(A, C, null);
    dGraph.addLink(B, C, null);
  }

  /** test no cycle */
  private final void loadNoCycles(PanGraph dGraph)
  {
    dGraph.setPanRoot(coord);
    dGraph.addLink(coord, A, null);
    dGraph.addLink(A, B, null);
  }

  /** test barycenter.. */
  private final void loadBaryTest(PanGraph dGraph)
  {
    // A is the root; every link passes null data, so PanGraph gives both directions placeholder
    // links that ignore link data.
    dGraph.setPanRoot(A);

    dGraph.addLink(A, B, null);
    dGraph.addLink(B, C, null);
    dGraph.addLink(C, D, null);
    dGraph.addLink(A, D, null);
    dGraph.addLink(B, D, null);
    dGraph.addLink(D, E, null);
    dGraph.addLink(A, E, null);
    dGraph.addLink(C, E, null);
  }


  /**
   * Every loader links these fields, so they must be set before any load; the constructor calls
   * this.
   */
  private final void init()
  {
    coord = new BPanNode("Coord");
    A = new BPanNode("A");
    B = new BPanNode("B");
    C = new BPanNode("C");
    D = new BPanNode("D");
    E = new BPanNode("E");
  }
    BPanNode coord;
    BPanNode A;
    BPanNode B;
    BPanNode C;
    BPanNode D;
    BPanNode E;

  public TestNetwork()
  {
    init();
  }
}
