// Stand-in for Niagara's javax.baja.gx.Graphics: drawing onto a java.awt.Graphics2D (headless AWT,
// e.g. an image's), with a brush for fills, lines and text, a pen for lines, and a font; push and
// pop save and restore the transform, clip, brush, pen and font.
package javax.baja.gx;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayDeque;

public class Graphics
{
  public Graphics(Graphics2D g) { this.g = g; }

  /** The java.awt graphics drawn onto */
  public Graphics2D getAwtGraphics() { return g; }

  public void setBrush(BBrush brush) { this.brush = brush; g.setColor(brush.getColor().toAwt()); }
  public void setBrush(BColor color) { setBrush(color.toBrush()); }
  public BBrush getBrush() { return brush; }
  public void setPen(BPen pen) { this.pen = pen; g.setStroke(pen.toAwt()); }
  public BPen getPen() { return pen; }
  public void setFont(BFont font) { this.font = font; g.setFont(font.toAwt()); }
  public BFont getFont() { return font; }

  public void fillRect(double x, double y, double w, double h) { g.fill(new Rectangle2D.Double(x, y, w, h)); }
  public void strokeRect(double x, double y, double w, double h) { g.draw(new Rectangle2D.Double(x, y, w, h)); }
  public void strokeLine(double x1, double y1, double x2, double y2) { g.draw(new Line2D.Double(x1, y1, x2, y2)); }
  public void drawString(String s, double x, double y) { g.drawString(s, (float)x, (float)y); }
  public void translate(double x, double y) { g.translate(x, y); }
  public void transform(BTransform t) { g.transform(t.toAwt()); }

  /** Narrow the clip to the rectangle */
  public void clip(double x, double y, double w, double h) { g.clip(new Rectangle2D.Double(x, y, w, h)); }

  public void drawImage(BImage img, double x, double y)
  {
    if (img.toAwt() != null) g.drawImage(img.toAwt(), (int)Math.round(x), (int)Math.round(y), null);
  }

  /** Save the state */
  public void push() { stack.push(new Object[] { g.getTransform(), g.getClip(), brush, pen, font }); }

  /** Restore the state last pushed */
  public void pop()
  {
    Object[] s = stack.pop();
    g.setTransform((AffineTransform)s[0]);
    g.setClip((Shape)s[1]);
    setBrush((BBrush)s[2]);
    setPen((BPen)s[3]);
    setFont((BFont)s[4]);
  }

  public void dispose() { g.dispose(); }

  private final Graphics2D g;
  private final ArrayDeque<Object[]> stack = new ArrayDeque<>();
  private BBrush brush = BBrush.DEFAULT;
  private BPen pen = BPen.DEFAULT;
  private BFont font = BFont.DEFAULT;
}
