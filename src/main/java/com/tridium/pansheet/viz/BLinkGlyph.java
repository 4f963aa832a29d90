/*
 * Draws one link between two node glyphs as a polyline of right-angled and straight segments,
 * coloured by the link's signal strength. The full constructor stores the source, target and
 * in-between dummy widgets, then buildLink reads their current bounds to place waypoints, picks
 * colour and pen, and derives bounds from the waypoints, so every widget must be positioned before
 * construction. paint strokes the segments between consecutive waypoints, and contains hit-tests a
 * point against those same segments within MouseThreshold pixels.
 */
package com.tridium.pansheet.viz;

import com.tridium.nsedona.pan.LinkPair;
import com.tridium.nsedona.pan.BSignalBars;

import javax.baja.gx.BColor;
import javax.baja.gx.BPen;
import javax.baja.gx.Graphics;
import javax.baja.gx.IRectGeom;
import javax.baja.gx.Point;
import javax.baja.gx.RectGeom;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.util.Array;

/**
 * BLinkGlyph is used as a glyph on a pan panel
 * to represent the pan node links.
 */
public class BLinkGlyph extends BPanGlyph
{

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  /** Property for color */
  public static final Property color = newProperty(0, BColor.DEFAULT, null);

  /** Get the color property. */
  public BColor getColor() { return (BColor)get(BLinkGlyph.color); }

  /** Set the color property. */
  public void setColor(BColor color) { set(BLinkGlyph.color, color, null); }

  /** Property for pen */
  public static final Property pen = newProperty(0, BPen.DEFAULT, null);

  /** Get the pen property. */
  public BPen getPen() { return (BPen)get(BLinkGlyph.pen); }

  /** Set the pen property. */
  public void setPen(BPen pen) { set(BLinkGlyph.pen, pen, null); }

  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  /** Type */
  public static final Type TYPE = Sys.loadType(BLinkGlyph.class);
  public Type getType() { return TYPE; }

///////////////////////////////////////////////////////////////
//  Links
////////////////////////////////////////////////////////////////

  public LinkPair getLinkPair()
  {
    // Looks up the pair in the owning widget's graph by the two pan nodes, the same lookup
    // computePaint uses.
    return (panWidget.graph).getLinkPair(sourceGlyph.getPanNode(),
                             targetGlyph.getPanNode());
  }

////////////////////////////////////////////////////////////////
// BWidget
////////////////////////////////////////////////////////////////

/** Return the bounds of the link's polyline. */
public IRectGeom bounds() { return bounds; }


////////////////////////////////////////////////////////////////
// Layout
////////////////////////////////////////////////////////////////

protected void buildLink()
{
  // computeBounds reads waypoints, so computeWaypoints must run before it.
  computeWaypoints();
  computePaint();

  // must calculate actual bounds
  computeBounds();
}


////////////////////////////////////////////////////////////////
// Layout Engine
////////////////////////////////////////////////////////////////

private final void computeWaypoints()
{
  Array wpoints = new Array(Point.class);

  // connection points at the horizontal center of the nodes
  Point src = getOutPoint(sourceGlyph);
  Point tgt = getInPoint(targetGlyph);
  // Ends the line one pixel above the target's top edge.
  tgt.y -= 1;

  wpoints.add(src);

  // build an orthogonal polyline with src & tgt
  // and the dummies appropriately routed
  if (dummies.size() == 0)
  {
    wpoints.add(tgt);
  }
  else
  {
    BWidget firstDummy = (BWidget)dummies.get(0);
    BWidget lastDummy  = (BWidget)dummies.last();
    Point firstDummyIn = getInPoint(firstDummy);
    Point lastDummyOut = getOutPoint(lastDummy);
    // Four cases, decided by whether the narrower widget of each end pair lies horizontally within
    // the wider one. If both ends line up, the line drops straight from src to tgt.y at src.x. If
    // only the start lines up, it runs src, last dummy's bottom, tgt. If only the end lines up, it
    // runs src, first dummy's top, then straight down to tgt.y. If neither lines up, it adds a
    // vertical run from the first dummy's top to the last dummy's bottom.
    if (isVertical(sourceGlyph,firstDummy))
    {
      if (isVertical(lastDummy,targetGlyph))
      {
        wpoints.add(new Point(src.x, tgt.y));
      }
      else
      {
        wpoints.add(lastDummyOut);
        wpoints.add(tgt);
      }
    }
    else
    {
      if (isVertical(lastDummy,targetGlyph))
      {
        wpoints.add(firstDummyIn);
        wpoints.add(new Point(firstDummyIn.x, tgt.y));
      }
      else
      {
        wpoints.add(firstDummyIn);
        wpoints.add(new Point(firstDummyIn.x, lastDummyOut.y));
        wpoints.add(tgt);
      }
    }
  }

  // package into array
  waypoints = (Point[])wpoints.trim();
}


private final void computePaint()
{

  LinkPair linkPair = panWidget.graph.getLinkPair(
                             sourceGlyph.getPanNode(),
                             targetGlyph.getPanNode());

  // switch based on the signal bars ordinal of the link's signal strength
  switch(panWidget.getPanNetwork().getSignalBars(linkPair.getSignalStrength()).getOrdinal())
  {
    case BSignalBars.ZERO_BARS:
    case BSignalBars.ONE_BAR:
      setColor(BColor.red);
      break;
    case BSignalBars.TWO_BARS:
      setColor(BColor.orange);
      break;
    case BSignalBars.THREE_BARS:
      setColor(BColor.make(200, 200, 0));
      break;
    case BSignalBars.FOUR_BARS:
      setColor(BColor.green);
      break;
    default:
      throw new IllegalStateException();
  }
  setPen(BPen.make(2, BPen.CAP_ROUND, BPen.JOIN_ROUND, null));
}


/**
 * Return true if the horizontal span of the narrower
 * widget lies within the horizontal span of the wider one.
 */
private final boolean isVertical(BWidget a, BWidget b)
{
  // The arguments are swapped so a is the wider one, making the test order-free. Example: a at x 0
  // width 100 and b at x 40 width 3 gives 0 <= 40 and 100 >= 43, so true.
  BWidget swap = a;
  if (a.getWidth() < b.getWidth())
  {
    a = b;
    b = swap;
  }

  return (a.getX() <= b.getX()) &&
         (a.getX()+a.getWidth() >= b.getX()+b.getWidth());
}

private final void computeBounds()
{
  // l and t start at the largest double so the first waypoint sets them; r and b start at 0, so
  // they never drop below 0.
  double l = Double.MAX_VALUE;
  double t = Double.MAX_VALUE;
  double r = 0.0;
  double b = 0.0;

  for(int i = 0; i < waypoints.length; ++i)
  {
    Point pt = waypoints[i];
    l = Math.min(l, pt.x);
    t = Math.min(t, pt.y);
    r = Math.max(r, pt.x);
    b = Math.max(b, pt.y);
  }
  // Example: waypoints (10,20) and (10,80) give RectGeom(10, 20, 3, 61).
  bounds = new RectGeom(l,t,(r-l)+3,(b-t)+1);
}

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

private final Point getInPoint(BWidget node)
{
  double x = node.getX() + node.getWidth()/2;
  return new Point((int)x, (int)node.getY());
}

private final Point getOutPoint(BWidget node)
{
  double x = node.getX() + node.getWidth()/2;
  double y = node.getY() + node.getHeight();
  return new Point((int)x, (int)y);
}

////////////////////////////////////////////////////////////////
// Rendering
////////////////////////////////////////////////////////////////

/** Render this link */
public void paint(Graphics g)
{
  g.push();
    try
    {
      BColor color = getColor();
      // While any link is selected, each unselected link is drawn at alpha 77 of 255 so the
      // selected ones stand out.
      if(panWidget.getSelection().getLinkGlyphs().length > 0)
      {
	if (isSelected())
	  g.setBrush(color);
	else
	  g.setBrush(BColor.make(color.getRed(),
				 color.getGreen(),
				 color.getBlue(),
				 77));
      }
      else
	g.setBrush(color);
      g.setPen(getPen());
      // buildLink leaves at least two waypoints, since src is added first and each branch adds at
      // least one more.
      Point prev = waypoints[0];
      for(int i = 1; i < waypoints.length; ++i)
      {
	Point next = waypoints[i];
        g.strokeLine(prev.x, prev.y, next.x, next.y);
	prev = next;
      }
    }
  finally
  {
    g.pop();
  }
}

/** Return true if the point is near one of the link's segments. */
public boolean contains(double x, double y)
{
  // Passing bounds.x as x makes this a test of y against the vertical range alone.
  if (!bounds.contains(bounds.x, y)) return false;
  // Shifts the box MouseThreshold to the left and widens it by the same amount, so the right edge
  // stays put.
  if (!new RectGeom(bounds.x - MouseThreshold, bounds.y,
                      bounds.width + MouseThreshold, bounds.height).contains(x, y)) return false;
  Point prev = waypoints[0];
  for(int i = 1; i < waypoints.length; ++i)
  {
    Point next = waypoints[i];
    if(lineContains(prev, next, (int)x, (int)y))
      return true;
    prev = next;
  }
  return false;
}

////////////////////////////////////////////////////////////////
// Line helpers
////////////////////////////////////////////////////////////////

private final boolean lineContains(Point src, Point tgt, int x, int y)
{
  // Near-vertical segments, whose ends differ in x by less than MouseThreshold, are tested by
  // horizontal distance alone, which also avoids dividing by a zero x difference.
  if (Math.abs(src.x - tgt.x) < MouseThreshold)
    return (Math.abs(x - src.x) < MouseThreshold);
  // midx holds the y the segment's line takes at x. Example: src (0,0), tgt (10,10) and x 4 give
  // 4, so any y from 0 to 8 hits.
  double midx = (tgt.y - src.y)/(tgt.x - src.x)*(x - src.x) + src.y;
  return (Math.abs(midx - y) < MouseThreshold);
}

/** Make a display string */
public String toString(Context cx)
{
  StringBuffer sb = new StringBuffer();
  sb.append(sourceGlyph).append(" -> ").append(targetGlyph);
  return sb.toString();
}

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  protected BNodeGlyph sourceGlyph;
  protected BNodeGlyph targetGlyph;
  /**
   * Dummy widgets in chain order from source to target, as BHierarchicalPan.layoutLinks collects
   * them; an empty array gives a single straight segment.
   */
  protected Array dummies;
  protected Point[] waypoints;
  private RectGeom bounds;


////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////

  private final static int MouseThreshold = 5;

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

/** Default constructor */
public BLinkGlyph()
{
  // Builds no link, so waypoints and bounds stay empty.
  initFields();
}

/** Construct complete instance */
public BLinkGlyph(BNodeGlyph source, BNodeGlyph target, Array dummies)
{
  super(source.panWidget);
  initFields();
  // The widget check runs after super has already taken the source's panWidget.
  if (source.panWidget != target.panWidget) throw new IllegalStateException("glyphs in different widgets");

  this.sourceGlyph = source;
  this.targetGlyph = target;
  this.dummies = dummies;
  buildLink();
}

private final void initFields()
{
  // Gives waypoints and bounds non-null values before buildLink replaces them.
  waypoints = new Point[0];
  bounds = new RectGeom();
}

}
