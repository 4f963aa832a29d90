// Stand-in for Niagara's javax.baja.ui.BWidget: a component of a user interface. Headless: widgets
// keep their state (children, visible, enabled, size) and print what they show as indented text;
// paint draws on a gx Graphics, each child at its bounds. A widget not yet given bounds takes its
// preferred size; relayout lays the widget and its children out at once.
package javax.baja.ui;

import javax.baja.gx.Graphics;
import javax.baja.gx.Point;
import javax.baja.gx.RectGeom;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWidget extends BComponent
{
  /** The shell the widget is in: the topmost widget of its tree */
  public BWidget getShell()
  {
    BWidget shell = this;
    for (BComplex p = getParent(); p != null; p = p.getParent())
      if (p instanceof BWidget) shell = (BWidget)p;
    return shell;
  }

  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { visible = v; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean v) { enabled = v; }

  public double getWidth() { return width; }
  public double getHeight() { return height; }
  public void setPreferredSize(double w, double h)
  {
    prefWidth = w; prefHeight = h;
    if (!laidOut) { width = w; height = h; }
  }

  public double getPreferredWidth() { return prefWidth; }
  public double getPreferredHeight() { return prefHeight; }
  public void computePreferredSize() { }

  public double getX() { return x; }
  public double getY() { return y; }
  public void setBounds(double x, double y, double w, double h)
  {
    this.x = x; this.y = y; width = w; height = h;
    laidOut = true;
  }
  public String boundsToString() { return x + "," + y + "," + width + "," + height; }

  /** The enclosing widget, or null */
  public BWidget getParentWidget() { return getParent() instanceof BWidget ? (BWidget)getParent() : null; }

  /** True for a point of the widget, in its own coordinates */
  public boolean contains(double px, double py) { return px >= 0 && py >= 0 && px < width && py < height; }

  /** The point, given in this widget's coordinates, in the child's */
  public Point translateToChild(BWidget child, Point pt) { return new Point(pt.x - child.x, pt.y - child.y); }

  /** The topmost visible child at the point, or null */
  public BWidget childAt(Point pt)
  {
    Object[] kids = getChildren(BWidget.class);
    for (int i = kids.length - 1; i >= 0; i--)
    {
      BWidget k = (BWidget)kids[i];
      Point p = translateToChild(k, pt);
      if (k.visible && k.contains(p.x, p.y)) return k;
    }
    return null;
  }

  /** Scroll the enclosing scroll pane so that the rectangle, in this widget's coordinates, shows */
  public void scrollToVisible(RectGeom r)
  {
    BWidget p = getParentWidget();
    if (p != null) p.scrollToVisible(new RectGeom(r.x + x, r.y + y, r.width, r.height));
  }

  /** Lay out the children (set their bounds) */
  public void doLayout(BWidget[] dirty) { }

  /** Headless: lays out at once */
  public void relayout() { relayoutSync(); }

  /** Lay out this widget, then its children */
  public void relayoutSync()
  {
    BWidget[] kids = (BWidget[])getChildren(BWidget.class);
    doLayout(kids);
    for (BWidget k : kids) k.relayoutSync();
  }

  public void removeAll() { removeAll(null); }

  public void requestFocus() { }
  public boolean hasFocus() { return false; }
  public void setMouseCursor(MouseCursor c) { cursor = c; }
  public MouseCursor getMouseCursor() { return cursor; }
  public void animate() { }
  public void mousePressed(javax.baja.ui.event.BMouseEvent event) { }
  public void mouseDragged(javax.baja.ui.event.BMouseEvent event) { }
  public void mouseReleased(javax.baja.ui.event.BMouseEvent event) { }

  /** Headless: nothing to redraw */
  public void repaint() { }

  /** Draw the widget: its visible children */
  public void paint(Graphics g)
  {
    for (Object k : getChildren(BWidget.class))
      if (((BWidget)k).visible) paintChild(g, (BWidget)k);
  }

  /** Draw the child at its bounds, clipped to them */
  public void paintChild(Graphics g, BWidget child)
  {
    g.push();
    try
    {
      g.translate(child.x, child.y);
      g.clip(0, 0, child.width, child.height);
      child.paint(g);
    }
    finally
    {
      g.pop();
    }
  }

  /** The widget's label or text as shown, or null */
  protected String printText() { return null; }

  /** The rows of the widget's list or table */
  protected void printRows(StringBuilder out, String indent) { }

  /** Print what the widget shows, as a screen would: visible widgets, their texts, rows and children */
  public void print(StringBuilder out, String indent)
  {
    if (!visible) return;
    String text = printText();
    out.append(indent).append(getType().getTypeName());
    if (text != null) out.append(" \"").append(text).append('"');
    if (!enabled) out.append(" (disabled)");
    out.append('\n');
    printRows(out, indent + "  ");
    for (Object kid : getChildren(BWidget.class)) ((BWidget)kid).print(out, indent + "  ");
  }

  public static final Type TYPE = Sys.loadType(BWidget.class);
  public Type getType() { return TYPE; }

  private boolean visible = true;
  private boolean enabled = true;
  private double x, y, width, height, prefWidth, prefHeight;
  private boolean laidOut;
  private MouseCursor cursor = MouseCursor.normal;
}
