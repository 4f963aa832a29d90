/*
 * Holds a directed graph of pan nodes whose edges carry BPanLink data, plus one designated root
 * node. Nodes enter through setPanRoot or addPanNode, and addLink records both directions, filling
 * in missing link data with placeholder links flagged to ignore their data. getLinkPair reads both
 * directions back for a node pair.
 */
package com.tridium.pansheet;

import com.tridium.nsedona.pan.BIPanNetwork;
import com.tridium.nsedona.pan.BPanLink;
import com.tridium.nsedona.pan.BPanNode;
import com.tridium.nsedona.pan.IPanGraph;
import com.tridium.nsedona.pan.LinkPair;
import com.tridium.pansheet.digraph.Digraph;
import com.tridium.pansheet.digraph.Edge;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * PanGraph is a specialization of a Digraph where vertices are PanNodes
 * and edges are PanLinks.
 */
public class PanGraph extends Digraph implements IPanGraph
{
  public BPanNode getPanRoot()
  {
    return root;
  }

  public void setPanRoot(BPanNode root)
  {
    this.root = root;
    // A null root clears the root without touching the vertices, so null never reaches addPanNode,
    // which would throw.
    if (this.root != null)
      addPanNode(root);
  }

  public void addPanNode(BPanNode node)
  {
    if (node == null)
      throw new NullPointerException("node is null");
    addVertex(node);
  }

  public void addLink(BPanNode a, BPanNode b, BPanLink linkData)
  {
    if (a == null)
      throw new NullPointerException("from is null");
    if (b == null)
      throw new NullPointerException("to is null");
    Edge e = addEdge(a, b);
    // Null data is replaced by a placeholder with its ignore flag set; supplied data overwrites
    // whatever the forward edge held.
    if (linkData == null)
    {
      linkData = new BPanLink();
      linkData.setIgnoreLinkData(true);
    }
    e.edgeData = linkData;

    // add link in other direction without any link data
    e = addEdge(b, a);
    // Only a reverse edge without data gets a placeholder; if it already holds data, that data is
    // kept.
    if (e.edgeData == null)
    {
      BPanLink l = new BPanLink();
      l.setIgnoreLinkData(true);
      e.edgeData = l;
    }
  }

  public BPanNode[] nodes()
  {
    Collection vc = vertices();
    return (BPanNode[])vc.toArray(new BPanNode[cardinality()]);
  }

  public LinkPair getLinkPair(BPanNode a, BPanNode b)
  {
    // Both nodes must already be vertices; a missing one throws instead of producing a pair.
    if (!containsVertex(a))
      throw new IllegalArgumentException("'a' is not in the graph: " + a);
    if (!containsVertex(b))
      throw new IllegalArgumentException("'b' is not in the graph: " + b);

      BPanLink fwd = (BPanLink)getEdgeData(a, b);
      // fwd is the link from a to b and rev the link from b to a; either may be a placeholder that
      // ignores its data.
      BPanLink rev = (BPanLink)getEdgeData(b, a);
    return new LinkPair( a, b, fwd, rev);
  }

  public void dump()
  {
    dump(System.out);
  }

  public void dump(OutputStream out)
  {
    PrintStream p = new PrintStream(out);
    p.println("PanGraph dump:");
    p.println("root=" + root);

    BPanNode[] nodeList = nodes();
    p.println("nodes:"+nodeList.length);
    for ( int i=0; i<nodeList.length; ++i)
    {
      p.println("  node[" + i + "]:" + nodeList[i]);
    }

    p.println("links:" + edges.size());
    Iterator it = edges.iterator();
    while (it.hasNext())
    {
      p.println("  " + it.next());
    }

    dumpAdjacencyList("Adjacency List:", p);
  }
  
  private final void init()
  {
    network = null;
    root = null;
  }

  public PanGraph()
  {
    init();
  }

  // fields:

  public BIPanNetwork network;
  protected BPanNode root;
}
