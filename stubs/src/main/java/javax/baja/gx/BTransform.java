// Stand-in for Niagara's javax.baja.gx.BTransform: an affine transform, here scales, held as a
// java.awt.geom.AffineTransform.
package javax.baja.gx;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTransform extends BSimple
{
  public static BTransform makeScale(double sx, double sy) { return new BTransform(AffineTransform.getScaleInstance(sx, sy)); }
  private BTransform(AffineTransform t) { this.awt = t; }

  public BTransform getInverse()
  {
    try
    {
      return new BTransform(awt.createInverse());
    }
    catch (NoninvertibleTransformException e)
    {
      throw new IllegalStateException("no inverse of " + this);
    }
  }

  /** The point transformed, into result when given */
  public Point transform(Point p, Point result)
  {
    Point2D d = awt.transform(new Point2D.Double(p.x, p.y), null);
    if (result == null) result = new Point();
    result.x = d.getX();
    result.y = d.getY();
    return result;
  }

  /** The transform in java.awt */
  public AffineTransform toAwt() { return new AffineTransform(awt); }

  public boolean equals(Object o) { return o instanceof BTransform && ((BTransform)o).awt.equals(awt); }
  public int hashCode() { return awt.hashCode(); }
  public String toString() { return awt.toString(); }

  public static final BTransform DEFAULT = new BTransform(new AffineTransform());
  public static final Type TYPE = Sys.loadType(BTransform.class);
  public Type getType() { return TYPE; }

  private final AffineTransform awt;
}
