/*
 * A minimap drawn over the pan canvas. repaintBuffer renders into an offscreen image a background,
 * the current viewport as a translucent rectangle and each node glyph as a gray box, all scaled by
 * the ratio of thumbnail size to canvas preferred size; paint only copies that image. Mouse
 * handling maps thumbnail points back up to canvas scale. A click centres the viewport on the
 * point, and a drag moves the viewport while keeping the offset recorded between the press point
 * and the viewport origin.
 */
package com.tridium.pansheet.viz;

import com.tridium.ui.UiEnv;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.BTransform;
import javax.baja.gx.Graphics;
import javax.baja.gx.Point;
import javax.baja.gx.RectGeom;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;

/**
 * Overview of the pan canvas, drawn on the canvas itself.
 */
public class BThumbnail extends BWidget
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BThumbnail.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  //////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////  
  
  public BThumbnail()
  {
  }
  
  protected final BPanCanvas getPanCanvas()
  {
    return (BPanCanvas)getParentWidget();
  }
  
  public synchronized void repaintBuffer()
  {
    // The previous image is disposed before a new one of the current bounds replaces it.
    if (buffer != null)
      buffer.dispose();
    buffer = BImage.make(getWidth(), getHeight());
    
    double w = getPreferredWidth();
    double h = getPreferredHeight();
    
    double pw = getPanCanvas().getPreferredWidth();
    double ph = getPanCanvas().getPreferredHeight();
    
    // Worked example: a thumbnail 100 wide over a canvas preferred width of 1000 gives rw = 0.1,
    // so a viewport x of 300 is drawn at 30.
    double rw = w / pw;
    double rh = h / ph;

    RectGeom vp = getPanCanvas().getViewport();
    // When the viewport covers the whole content in both directions, the freshly made blank image
    // is kept and nothing is drawn.
    if (!(vp.width < pw || vp.height < ph)) return;
  
    Graphics gfx = buffer.getGraphics();
    
    gfx.setBrush(thumbBg);
    // The background is inset by 1 so the edge stroked at the end frames it.
    gfx.fillRect(1, 1, w, h);
    
    gfx.setBrush(thumbFg);
    gfx.fillRect(vp.x * rw, vp.y * rh, vp.width * rw, vp.height * rh);

    paintBufferNodes(gfx, rw, rh);
    
    gfx.setBrush(edge);
    gfx.strokeRect(0, 0, w, h);
    
    gfx.dispose();
  }
  
  private final synchronized void paintBufferNodes(final Graphics g, final double rw, final double rh)
  {
    BPanWidget canvasPanel = getPanCanvas().getPanWidget();
    BNodeGlyph[] gs = (BNodeGlyph[])canvasPanel.getChildren(BNodeGlyph.class);

    BTransform tf = getPanCanvas().getPanWidget().getTransform();
 
    g.setBrush(BColor.gray);
    for(int i = 0; i < gs.length; i++)
    {
      double x = gs[i].getX() * rw;
      double y = gs[i].getY() * rh;
      double w = gs[i].getWidth() * rw;
      double h = gs[i].getHeight() * rh;
      // Glyph positions are in unscaled widget coordinates, so they are shrunk by rw and rh and
      // then scaled by the pan widget's transform. With rw = 0.1 and scale 2, a glyph at x 50
      // lands at 10.
      Point p1 = tf.transform(new Point(x, y), null);
      Point p2 = tf.transform(new Point(w, h), null);
      // Sizes are kept to at least 1 so very small nodes still show.
      g.fillRect(p1.x, p1.y, Math.max(1, p2.x), Math.max(1, p2.y));
    }
  }

  public void paint(Graphics g)
  {
    if (buffer != null)
      g.drawImage(buffer, 0, 0);
  }
  
  public void mousePressed(BMouseEvent event)
  {
    super.mousePressed(event);
    dragging = false;
    // A press records the start point; mouseDragged ignores drags until this is set.
    dragCheckPoint = translateToCanvas(event);
  }

  public void mouseDragged(BMouseEvent event)
  {
    super.mouseDragged(event);
    
    if (dragCheckPoint == null) return;
    
    if (!dragging)
    {
      dragging = true; 
      // The viewport is captured once, on the first drag event, and stays fixed as the reference
      // for the whole drag.
      vpDrag = getPanCanvas().getViewport();
    }
    
    Point pt = translateToCanvas(event);
    updateViewport(pt.x, pt.y);
  }

  public void mouseReleased(BMouseEvent event)
  {
    super.mouseReleased(event);

    Point pt = translateToCanvas(event);
    if (dragging)
      updateViewport(pt.x, pt.y);
    else
      centerViewport(pt);
    
    dragging = false;
    dragCheckPoint = null;
  }
  
  /* Center the viewport thumbnail on the click location */
  private final void centerViewport(Point pt)
  {
    RectGeom viewport = getPanCanvas().getViewport();
    // Worked example: with a viewport of 400 by 300 and a point at (1000, 600), the target
    // rectangle starts at (800, 450).
    RectGeom rec = new RectGeom(pt.x - viewport.width/2, pt.y - viewport.height/2, viewport.width, viewport.height);
    getPanCanvas().scrollToVisible(rec);
  }
  
  private final void updateViewport(double ptx, double pty)
  {
    double sw = Theme.scrollBar().getFixedWidth();
    // The target size is the canvas size less the scroll bar width.
    double mw = getPanCanvas().getWidth() - sw;
    double mh = getPanCanvas().getHeight() - sw;
    
    ptx -= getX();
    pty -= getY();
    
    // Subtracting the press point's offset from the drag-start viewport origin makes the viewport
    // follow the pointer instead of jumping so its corner sits under it.
    ptx -= (dragCheckPoint.x - vpDrag.x);
    pty -= (dragCheckPoint.y - vpDrag.y);

    RectGeom vp = new RectGeom(ptx, pty, mw, mh);
    getPanCanvas().scrollToVisible(vp);
  }
  
  private final Point translateToCanvas(BMouseEvent event)
  {
    return translateToCanvas(new Point(event.getX(), event.getY()));
  }

  private final Point translateToCanvas(Point pt)
  {
    // These ratios are the inverse of those in repaintBuffer. For a thumbnail 100 wide over a
    // canvas 1000 wide, rw = 10, so a point at x 30 maps to 300.
    double rw = getPanCanvas().getPreferredWidth() / getPreferredWidth();
    double rh = getPanCanvas().getPreferredHeight() / getPreferredHeight();
    return new Point(pt.x * rw, pt.y * rh);
  }

  ///////////////////////////////////////////
  // Attributes
  ///////////////////////////////////////////

  protected BImage buffer;

  /**
   * dragCheckPoint is null between gestures and is set only by mousePressed.
   */
  private Point dragCheckPoint;
  private boolean dragging;
  private RectGeom vpDrag;
  
  static final BColor thumbBg = BColor.make(230, 230, 230, 210);
  /**
   * Micro edition environments get a different viewport colour.
   */
  static final BColor thumbFg = UiEnv.get().isMicroEdition()?
      BColor.make(14072801):
        BColor.make(142, 6, 198, 50);

  static final BColor edge = BColor.make(0);
  
}
