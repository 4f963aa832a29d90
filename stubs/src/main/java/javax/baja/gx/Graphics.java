// Stand-in for Niagara's javax.baja.gx.Graphics: drawing onto a java.awt.Graphics2D (headless AWT,
// e.g. an image's), with a brush for fills, lines and text, and a font.
package javax.baja.gx;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class Graphics
{
  public Graphics(Graphics2D g) { this.g = g; }

  /** The java.awt graphics drawn onto */
  public Graphics2D getAwtGraphics() { return g; }

  public void setBrush(BBrush brush) { this.brush = brush; g.setColor(brush.getColor().toAwt()); }
  public BBrush getBrush() { return brush; }
  public void setFont(BFont font) { this.font = font; g.setFont(font.toAwt()); }
  public BFont getFont() { return font; }

  public void fillRect(double x, double y, double w, double h) { g.fill(new Rectangle2D.Double(x, y, w, h)); }
  public void strokeRect(double x, double y, double w, double h) { g.draw(new Rectangle2D.Double(x, y, w, h)); }
  public void strokeLine(double x1, double y1, double x2, double y2) { g.draw(new Line2D.Double(x1, y1, x2, y2)); }
  public void drawString(String s, double x, double y) { g.drawString(s, (float)x, (float)y); }
  public void translate(double x, double y) { g.translate(x, y); }

  private final Graphics2D g;
  private BBrush brush = BBrush.DEFAULT;
  private BFont font = BFont.DEFAULT;
}
