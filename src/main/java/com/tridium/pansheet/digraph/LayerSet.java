package com.tridium.pansheet.digraph;

import javax.baja.util.Array;

/**
 * The layers of a layered digraph; layer 0 is the top layer (the sources).
 */
public class LayerSet
{
  public LayerSet(Digraph dag)
  {
    this.dag = dag;
  }

  public int height()
  {
    return layers.size();
  }

  public Layer getLayer(int i)
  {
    return (Layer)layers.get(i);
  }

  /** Add a new layer above all the others: layering starts at the sinks */
  public Layer newLayer()
  {
    Layer l = new Layer();
    layers.add(0, l);
    return l;
  }

  /** The index of the layer holding v, or -1 */
  public int rank(Object v)
  {
    for (int i=0; i<layers.size(); i++)
      if (getLayer(i).contains(v)) return i;
    return -1;
  }

  /** One layer: its vertices in order */
  public static class Layer
  {
    public int width()
    {
      return vertices.size();
    }

    public Object getVertex(int i)
    {
      return vertices.get(i);
    }

    public void add(Object v)
    {
      vertices.add(v);
    }

    public boolean contains(Object v)
    {
      return vertices.contains(v);
    }

    public int pos(Object v)
    {
      return vertices.indexOf(v);
    }

    public Array vertices = new Array();
  }

  public final Digraph dag;
  private final Array layers = new Array(Layer.class);
}
