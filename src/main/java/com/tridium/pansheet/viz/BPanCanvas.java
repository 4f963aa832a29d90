/*
 * A scroll pane that holds a BPanWidget as its scrolled content and draws a BThumbnail overlay on
 * top of it. doLayout sizes the thumbnail to one sixth of the pane and pins it near the top-right
 * corner, clear of the scroll bar. paint rebuilds the thumbnail's image only when the viewport has
 * changed since the last paint, which it tracks in lastViewport. scrollTo and selectRoot select a
 * node glyph through the pan widget's selection, force a synchronous layout, and then scroll so
 * the glyph sits horizontally centred near the top of the view.
 */
package com.tridium.pansheet.viz;

import com.tridium.nsedona.pan.BPanNode;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.Graphics;
import javax.baja.gx.Point;
import javax.baja.gx.RectGeom;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BScrollPane;

public class BPanCanvas extends BScrollPane
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "thumb"

  /**
   * Slot for the {@code thumb} property.
   * @see #getThumb
   * @see #setThumb
   */
  public static final Property thumb = newProperty(0, new BThumbnail(), null);

  /**
   * Get the {@code thumb} property.
   * @see #thumb
   */
  public BThumbnail getThumb() { return (BThumbnail)get(thumb); }

  /**
   * Set the {@code thumb} property.
   * @see #thumb
   */
  public void setThumb(BThumbnail v) { set(thumb, v, null); }

  //endregion Property "thumb"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPanCanvas.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  //////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////  
  
  public BPanCanvas() { }

  public BPanCanvas(BPanWidget pane)
  {
    super(pane);
  }

  //////////////////////////////////////////////////////////////////
  // Public Methods
  //////////////////////////////////////////////////////////////////
  
  public BPanWidget getPanWidget() { return (BPanWidget)getContent(); }

  //////////////////////////////////////////////////////////////////
  // BWidget overrides
  //////////////////////////////////////////////////////////////////

  public BWidget childAt(Point pt)
  {
    // The thumbnail is tested before the scrolled content because it is painted above it, so a
    // press on the overlay reaches the thumbnail and not the graph underneath.
    Point thumbPt = translateToChild(getThumb(), new Point(pt));
    if (getThumb().contains(thumbPt.x, thumbPt.y)) return getThumb();
    return super.childAt(pt);
  }
  
  public void doLayout(BWidget[] dirty)
  {
    // The preferred size is refreshed before the scroll pane lays out, so scroll ranges follow the
    // pan widget's current scale.
    computePreferredSize();
    super.doLayout(dirty);
    
    double w = getWidth();
    double h = getHeight();

    // negative offsets are measured from the right/bottom edge
    double left = -5;
    double top = 5;
    
    getThumb().setPreferredSize(w/6, h/6);
    
    double sw = Theme.scrollBar().getFixedWidth();
    double l = getThumb().getPreferredWidth();
    double t = getThumb().getPreferredHeight();
    // Worked example: with w of 600, a scroll bar 16 wide and a thumbnail 100 wide, the negative
    // left gives x = 600 - 100 - 16 - 5 = 479, and the positive top gives y = 5.
    double x = left >= 0? left: w - l - sw + left;
    double y = top >= 0? top: h - t - sw + top;
    // These clamps keep the thumbnail inside the area left of and above the scroll bars with a
    // 5-pixel margin. The next two lines keep it at least 5 from the top-left corner, even when
    // the pane is smaller than the thumbnail.
    if( (x + l) > (w - sw - 5) ) x = w - sw - 5 - l;
    if( (y + t) > (h - sw - 5) ) y = h - sw - 5 - t;
    if( x < 5) x = 5;
    if( y < 5) y = 5;
    // The bounds exceed the preferred size by 2 in each direction. repaintBuffer sizes its image
    // from these bounds but draws from the preferred size.
    getThumb().setBounds(x, y, l+2, t+2);
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    RectGeom vp = getViewport();
    // On the first paint lastViewport is null, so equals returns false and the buffer is built.
    if (!vp.equals(lastViewport)) getThumb().repaintBuffer();
    lastViewport = vp;
    // The thumbnail is painted after the content so it stays on top.
    paintChild(g, getThumb());
  }

  public void scrollTo(BNodeGlyph nodeGlyph)
  {
    scrollTo(nodeGlyph, true);
  }

  public void scrollTo(BNodeGlyph nodeGlyph, boolean select)
  {
    if (nodeGlyph == null)
      return;

    BPanWidget canvasPanel = getPanWidget();

    if (select)
      canvasPanel.getSelection().singleSelect(nodeGlyph);

    // lay out synchronously before scrolling
    relayoutSync();

    RectGeom vp = getViewport();
    // The target rectangle is one viewport in size and starts half a viewport width left of the
    // glyph and 5 above it. The glyph therefore lands at the horizontal centre, just below the top
    // edge.
    canvasPanel.scrollToVisible(new RectGeom(nodeGlyph.getX() - vp.width/2, nodeGlyph.getY() - 5, vp.width, vp.height));
  }

  public void selectRoot()
  {
    BPanWidget canvasPanel = getPanWidget();

    // select root
    BPanNode root = canvasPanel.getPanGraph().getPanRoot();
    // A graph with no root leaves both the selection and the scroll position unchanged.
    if (root == null)
      return;

    BNodeGlyph nd = canvasPanel.getGlyph(root);
    // Focus goes to the pan widget so key events reach its controller.
    canvasPanel.requestFocus();
    scrollTo(nd);
  }

  private RectGeom lastViewport;
}
