package com.tridium.pansheet.digraph;

/**
 * A directed edge from tail to head, with optional edge data.
 * Two edges are equal when they join the same tail and head.
 */
public class Edge
{
  public Edge(Object tail, Object head)
  {
    this(tail, head, null);
  }

  public Edge(Object tail, Object head, Object edgeData)
  {
    this.tail = tail;
    this.head = head;
    this.edgeData = edgeData;
  }

  /** The same edge pointing the other way, with the same data */
  public Edge reverse()
  {
    return new Edge(head, tail, edgeData);
  }

  /** Add this edge with its data to the graph; adding it twice is harmless */
  public Edge addEdge(Digraph graph)
  {
    Edge e = graph.addEdge(tail, head);
    e.edgeData = edgeData;
    return e;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof Edge)) return false;
    Edge e = (Edge)o;
    return tail.equals(e.tail) && head.equals(e.head);
  }

  public int hashCode()
  {
    return tail.hashCode() * 31 + head.hashCode();
  }

  public String toString()
  {
    return tail + " -> " + head + (edgeData == null ? "" : " [" + edgeData + "]");
  }

  public final Object tail;
  public final Object head;
  public Object edgeData;
}
