/*
 * An abstract base widget that draws a PanGraph at a zoom factor held in the scale property.
 * Subclasses supply layoutGraph, which returns the graph's bounds; the preferred size is those
 * bounds run through the scale transform. paint, childAt, translateToChild and glyphAt share that
 * transform: drawing is scaled, and incoming points are mapped back to unscaled glyph coordinates.
 * Mouse and key events are handed to a PanController. PanSupport gives helper classes access to
 * the widget's graph, controller and selection. isParentLegal accepts only a BPanCanvas as parent.
 */
package com.tridium.pansheet.viz;

import com.tridium.nsedona.pan.BIPanNetwork;
import com.tridium.nsedona.pan.BPanNode;
import com.tridium.pansheet.PanGraph;

import javax.baja.gx.BTransform;
import javax.baja.gx.Graphics;
import javax.baja.gx.Point;
import javax.baja.gx.RectGeom;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.event.BMouseWheelEvent;
import javax.baja.ui.event.BWidgetEvent;

public abstract class BPanWidget extends BWidget
{
  //region Definition

  /**
   * Slot for the {@code scale} property.
   * @see #getScale()
   * @see #setScale(double v)
   */
  public static final Property scale = newProperty(
    4, 1.0, null);

  /**
   * Get the {@code scale} property.
   * @see #scale
   */

  public double getScale() { return getDouble(scale); }

  /**
   * Set the {@code scale} property.
   * @see #scale
   */

  public void setScale(double v) { setDouble(scale, v, null); }

  //endregion Definition

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Topic "selectionModified"

  /**
   * Slot for the {@code selectionModified} topic.
   * @see #fireSelectionModified(BWidgetEvent event)
   */
  public static final Topic selectionModified = newTopic(0, null);

  /**
   * Fire an event for the {@code selectionModified} topic.
   * @see #selectionModified
   */

  public void fireSelectionModified(BWidgetEvent event) { fire(selectionModified, event, null); }

  //endregion Topic "selectionModified"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPanWidget.class);

  //endregion Type

  //region Content

  @Override
  public boolean isParentLegal(BComponent newParent) { return newParent.getType().is(BPanCanvas.TYPE); }

  //endregion Content

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  //////////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////////  
  
  protected PanGraph graph;

  /**
   * The controller receives the mouse and key events forwarded at the end of this class.
   */
  protected PanController controller;
  
  /**
   * This selection is the one BPanGlyph.isSelected and BPanCanvas.scrollTo use.
   */
  protected PanSelection selection;
  
  //////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////  
  
  public BPanWidget()
  {
    // With no graph given, the widget starts with an empty PanGraph.
    this(new PanGraph());
  }

  public BPanWidget(PanGraph panGraph)
  {
    // setPanGraph calls the subclass's layoutGraph from this superclass constructor. At that
    // point, fields a subclass sets in its own constructor are not yet assigned, and controller
    // and selection are still null because they are set on the next lines.
    setPanGraph(panGraph);

    setController(new PanController(this));
    setSelection(new PanSelection(this));
  }

  //////////////////////////////////////////////////////////////////
  // Public Methods    
  //////////////////////////////////////////////////////////////////

  public PanGraph getPanGraph()
  {
    return graph;
  }

  protected abstract RectGeom layoutGraph();

  public void setPanGraph(PanGraph panGraph)
  {
    // Existing children are removed before the new graph is laid out.
    removeAll();

    this.graph = panGraph;
    // graphBounds must be assigned before computePreferredSize, which reads it.
    graphBounds = layoutGraph();
    computePreferredSize();
    relayout();
  }

  public final BIPanNetwork getPanNetwork()
  {
    // The network is the one BPanSheetView stores on the graph after loading.
    return graph.network;
  }

  public BNodeGlyph getGlyph(BPanNode node)
  {
    // This is a linear search comparing nodes by identity; it returns null when no glyph shows the
    // node.
    BNodeGlyph[] widgets = (BNodeGlyph[])getChildren(BNodeGlyph.class);
    for(int i = 0; i < widgets.length; i++)
      if (widgets[i].getPanNode() == node)
        return widgets[i];
    return null;
  }
  
  //////////////////////////////////////////////////////////////////
  // Properties
  //////////////////////////////////////////////////////////////////

  public void changed(Property prop, Context cx)
  {
    // A scale change relayouts the parent canvas, whose doLayout recomputes this widget's
    // preferred size from the new transform.
    if (prop == scale)
      getParentWidget().relayout();
    super.changed(prop, cx);
  }

  public abstract static class PanSupport
  {  
    protected BPanWidget panWidget;
    
    public PanSupport(BPanWidget panWidget)
    {
     this.panWidget = panWidget;
    }
    
    public BPanWidget getPanWidget()   { return panWidget; }
    public PanGraph   getPanGraph()    { return panWidget.graph; }
    public PanController getController() { return panWidget.controller; }
    public PanSelection getSelection() { return panWidget.selection; }

  }
  
  public PanController getController()
  {
    return controller;
  }

  public void setController(PanController controller)
  {
    this.controller = controller;
  }

  public PanSelection getSelection()
  {
    return selection;
  }

  public void setSelection(PanSelection selection)
  {
    this.selection = selection;
  }

  public BPanCanvas getPanCanvas()
  {
    // The cast relies on isParentLegal, which accepts only BPanCanvas parents.
    return (BPanCanvas)getParentWidget();
  }
  
  //////////////////////////////////////////////////////////////////
  // Layout
  //////////////////////////////////////////////////////////////////

  public void computePreferredSize()
  {
    // preferred size is the graph bounds scaled by the current transform
    Point p = new Point(graphBounds.width, graphBounds.height);
    // Only width and height are scaled, not the origin. For example, bounds of 800 by 400 at scale
    // 0.5 give a preferred size of 400 by 200.
    p = getTransform().transform(p, null);
    setPreferredSize(p.x, p.y);
  }
  
  //////////////////////////////////////////////////////////////////
  // Rendering
  //////////////////////////////////////////////////////////////////

  public void paint(Graphics g)
  {
    // push and pop in a finally block restore the graphics state even if child painting throws, so
    // later painting is not left scaled.
    g.push();
    try
    {
      g.transform(getTransform());
      super.paint(g);
    }
    finally
    {
      g.pop();
    }
  }

  public BTransform getTransform()
  {
    return BTransform.makeScale(getScale(), getScale());
  }

  public Point translateToChild(BWidget child, Point pt)
  {
    // Points arrive in scaled space and are mapped back by the inverse scale. At scale 2, the
    // point (100, 60) becomes (50, 30) in glyph coordinates.
    return super.translateToChild(child, getTransform().getInverse().transform(pt, null));
  }

  public BWidget childAt(Point pt)
  {
    return super.childAt(getTransform().getInverse().transform(pt, null));
  }

  public BPanGlyph glyphAt(Point pt)
  {
    pt = getTransform().getInverse().transform(pt, null);

    // Children are checked from last to first, so a later child that overlaps an earlier one wins
    // the hit.
    final BPanGlyph[] nodeGlyphs = (BPanGlyph[])getChildren(BPanGlyph.class);
    
    // iterate backwards over children so that we first look at the
    //   additional elements which might be over the nodes
    for(int i = nodeGlyphs.length - 1; i >= 0; i--)
    {
      BPanGlyph g = nodeGlyphs[i];
      if (!g.isVisible())
        continue;
      // contains takes glyph-local coordinates, so the glyph's origin is subtracted from the
      // unscaled point.
      if (g.contains(pt.x - g.getX(), pt.y - g.getY()))
        return g;
    }

    // The result is null when no visible glyph lies under the point.
    return null;
  }

  //////////////////////////////////////////////////////////////////
  // Layout Implementation
  //////////////////////////////////////////////////////////////////

  private RectGeom graphBounds;

  //////////////////////////////////////////////////////////////////
  // BWidget events
  //////////////////////////////////////////////////////////////////

  public void mouseDragged(BMouseEvent event)
  {
    controller.mouseDragged(event);
  }

  public void mouseDragStarted(BMouseEvent event)
  {
    controller.mouseDragStarted(event);
  }

  public void mouseEntered(BMouseEvent event)
  {
    controller.mouseEntered(event);
  }

  public void mouseExited(BMouseEvent event)
  {
    controller.mouseExited(event);
  }

  public void mouseHover(BMouseEvent event)
  {
    controller.mouseHover(event);
  }

  public void mouseMoved(BMouseEvent event)
  {
    controller.mouseMoved(event);
  }

  public void mousePressed(BMouseEvent event)
  {
    // Focus is taken on press so that later key events reach this widget and its controller.
    requestFocus();
    controller.mousePressed(event);
  }

  public void mousePulsed(BMouseEvent event)
  {
    controller.mousePulsed(event);
  }

  public void mouseReleased(BMouseEvent event)
  {
    controller.mouseReleased(event);
  }

  public void mouseWheel(BMouseWheelEvent event)
  {
    controller.mouseWheel(event);
  }

  public void keyPressed(BKeyEvent event)
  {
    controller.keyPressed(event);
  }

  public void keyReleased(BKeyEvent event)
  {
    controller.keyReleased(event);
  }

  public void keyTyped(BKeyEvent event)
  {
    controller.keyTyped(event);
  }

  public void focusGained(BFocusEvent event)
  {
  }

  public void focusLost(BFocusEvent event)
  {
  }
}
