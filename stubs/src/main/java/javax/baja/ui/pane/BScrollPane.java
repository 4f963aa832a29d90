// Stand-in for Niagara's javax.baja.ui.pane.BScrollPane: a viewport onto a content widget laid out
// at its preferred size (at least the pane's); scrolling moves the viewport over the content.
package javax.baja.ui.pane;

import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BScrollPane extends BPane
{
  public BScrollPane() { }
  public BScrollPane(BWidget content) { setContent(content); }

  public void setContent(BWidget w) { place("content", w); }
  public BWidget getContent() { return (BWidget)get("content"); }

  /** The shown part of the content, in the content's coordinates */
  public RectGeom getViewport() { return new RectGeom(vx, vy, getWidth(), getHeight()); }

  /** The pane takes its content's preferred size */
  public void computePreferredSize()
  {
    BWidget c = getContent();
    if (c == null) return;
    c.computePreferredSize();
    setPreferredSize(c.getPreferredWidth(), c.getPreferredHeight());
  }

  public void doLayout(BWidget[] dirty)
  {
    BWidget c = getContent();
    if (c == null) return;
    c.computePreferredSize();
    double w = Math.max(c.getPreferredWidth(), getWidth()), h = Math.max(c.getPreferredHeight(), getHeight());
    vx = Math.max(0, Math.min(vx, w - getWidth()));
    vy = Math.max(0, Math.min(vy, h - getHeight()));
    c.setBounds(-vx, -vy, w, h);
  }

  /** Scroll the least that shows the rectangle, given in the pane's coordinates */
  public void scrollToVisible(RectGeom r)
  {
    double x = r.x + vx, y = r.y + vy;
    if (x + r.width > vx + getWidth()) vx = x + r.width - getWidth();
    if (x < vx) vx = x;
    if (y + r.height > vy + getHeight()) vy = y + r.height - getHeight();
    if (y < vy) vy = y;
    relayoutSync();
  }

  /** Only the content is drawn, clipped to the viewport */
  public void paint(Graphics g)
  {
    if (getContent() != null) paintChild(g, getContent());
  }

  public static final Type TYPE = Sys.loadType(BScrollPane.class);
  public Type getType() { return TYPE; }

  private double vx, vy;
}
