// Stand-in for Niagara's javax.baja.ui.shape.BRect: a rectangle shape, stroked with a brush.
package javax.baja.ui.shape;

import javax.baja.gx.BBrush;
import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BRect extends BWidget
{
  public BRect() { this(new RectGeom()); }
  public BRect(RectGeom geom) { this.geom = geom; }

  public RectGeom getGeom() { return geom; }
  public void setStroke(BBrush b) { stroke = b; }
  public BBrush getStroke() { return stroke; }

  public void paint(Graphics g)
  {
    g.setBrush(stroke);
    g.strokeRect(geom.x, geom.y, geom.width, geom.height);
  }

  public static final Type TYPE = Sys.loadType(BRect.class);
  public Type getType() { return TYPE; }

  private final RectGeom geom;
  private BBrush stroke = BBrush.DEFAULT;
}
