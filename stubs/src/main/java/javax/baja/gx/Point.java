// Stand-in for Niagara's javax.baja.gx.Point: a mutable x, y pair.
package javax.baja.gx;

public class Point
{
  public Point() { }
  public Point(double x, double y) { this.x = x; this.y = y; }
  public Point(Point p) { this(p.x, p.y); }

  public boolean equals(Object o) { return o instanceof Point && ((Point)o).x == x && ((Point)o).y == y; }
  public int hashCode() { return Double.hashCode(x) * 31 + Double.hashCode(y); }
  public String toString() { return x + "," + y; }

  public double x, y;
}
