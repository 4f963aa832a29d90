package com.tridium.pansheet.digraph;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A directed graph of arbitrary vertex objects, keeping insertion order.
 */
public class Digraph
{
  public Digraph()
  {
  }

////////////////////////////////////////////////////////////////
// Vertices
////////////////////////////////////////////////////////////////

  public Collection vertices()
  {
    return out.keySet();
  }

  public int cardinality()
  {
    return out.size();
  }

  public void addVertex(Object v)
  {
    if (out.containsKey(v)) return;
    out.put(v, new LinkedHashMap());
    in.put(v, new LinkedHashMap());
  }

  /** Remove the vertex and every edge that touches it */
  public void removeVertex(Object v)
  {
    if (!out.containsKey(v)) return;
    for (Iterator it = getOutEdges(v).iterator(); it.hasNext(); )
      removeEdge((Edge)it.next());
    for (Iterator it = getInEdges(v).iterator(); it.hasNext(); )
      removeEdge((Edge)it.next());
    out.remove(v);
    in.remove(v);
  }

  public boolean containsVertex(Object v)
  {
    return out.containsKey(v);
  }

  public boolean isDummyVertex(Object v)
  {
    return v instanceof DummyVertex;
  }

////////////////////////////////////////////////////////////////
// Edges
////////////////////////////////////////////////////////////////

  /** Add the edge, and any missing vertex; an edge already there is returned as it is */
  public Edge addEdge(Object tail, Object head)
  {
    Edge e = getEdge(tail, head);
    if (e != null) return e;
    addVertex(tail);
    addVertex(head);
    e = new Edge(tail, head);
    ((Map)out.get(tail)).put(head, e);
    ((Map)in.get(head)).put(tail, e);
    edges.add(e);
    return e;
  }

  public void removeEdge(Edge e)
  {
    Edge x = getEdge(e.tail, e.head);
    if (x == null) return;
    ((Map)out.get(x.tail)).remove(x.head);
    ((Map)in.get(x.head)).remove(x.tail);
    edges.remove(x);
  }

  public boolean containsEdge(Edge e)
  {
    return getEdge(e.tail, e.head) != null;
  }

  public boolean containsEdge(Object tail, Object head)
  {
    return getEdge(tail, head) != null;
  }

  public Object getEdgeData(Object tail, Object head)
  {
    Edge e = getEdge(tail, head);
    return e == null ? null : e.edgeData;
  }

  private Edge getEdge(Object tail, Object head)
  {
    Map m = (Map)out.get(tail);
    return m == null ? null : (Edge)m.get(head);
  }

  /** A copy of the edges into v, safe to hold while the graph changes */
  public Set<Edge> getInEdges(Object v)
  {
    Map m = (Map)in.get(v);
    return m == null ? new LinkedHashSet() : new LinkedHashSet(m.values());
  }

  /** A copy of the edges out of v, safe to hold while the graph changes */
  public Set<Edge> getOutEdges(Object v)
  {
    Map m = (Map)out.get(v);
    return m == null ? new LinkedHashSet() : new LinkedHashSet(m.values());
  }

  public int inDegree(Object v)
  {
    Map m = (Map)in.get(v);
    return m == null ? 0 : m.size();
  }

  public int outDegree(Object v)
  {
    Map m = (Map)out.get(v);
    return m == null ? 0 : m.size();
  }

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

  /** A graph with the same vertices, edges and edge data */
  public Digraph copy()
  {
    Digraph g = new Digraph();
    for (Iterator it = vertices().iterator(); it.hasNext(); )
      g.addVertex(it.next());
    for (Iterator it = edges.iterator(); it.hasNext(); )
      ((Edge)it.next()).addEdge(g);
    return g;
  }

  public void dumpAdjacencyList(String title)
  {
    dumpAdjacencyList(title, System.out);
  }

  public void dumpAdjacencyList(String title, PrintStream p)
  {
    p.println(title);
    for (Iterator it = vertices().iterator(); it.hasNext(); )
    {
      Object v = it.next();
      StringBuffer s = new StringBuffer("  ").append(v).append(" ->");
      for (Iterator k = ((Map)out.get(v)).keySet().iterator(); k.hasNext(); )
        s.append(' ').append(k.next());
      p.println(s);
    }
  }

////////////////////////////////////////////////////////////////
// DummyVertex
////////////////////////////////////////////////////////////////

  /** A vertex put in by layering where an edge spans several layers */
  public static class DummyVertex
  {
    public DummyVertex(String label)
    {
      this.label = label;
    }

    public String toString()
    {
      return label;
    }

    private final String label;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected Collection edges = new LinkedHashSet();
  private final LinkedHashMap out = new LinkedHashMap();
  private final LinkedHashMap in = new LinkedHashMap();
}
