// Stand-in for Niagara's javax.baja.gx.RectGeom: a mutable rectangle.
package javax.baja.gx;

public class RectGeom implements IRectGeom
{
  public RectGeom() { }
  public RectGeom(double width, double height) { this(0, 0, width, height); }
  public RectGeom(double x, double y, double width, double height)
  {
    this.x = x; this.y = y; this.width = width; this.height = height;
  }

  public double x() { return x; }
  public double y() { return y; }
  public double width() { return width; }
  public double height() { return height; }

  /** True for a point inside, the top and left edges included */
  public boolean contains(double px, double py) { return px >= x && py >= y && px < x + width && py < y + height; }

  public boolean equals(Object o)
  {
    if (!(o instanceof RectGeom)) return false;
    RectGeom r = (RectGeom)o;
    return r.x == x && r.y == y && r.width == width && r.height == height;
  }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return x + "," + y + "," + width + "," + height; }

  public double x, y, width, height;
}
