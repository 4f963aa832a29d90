// Stand-in for Niagara's javax.baja.gx.IRectGeom: a rectangle read through accessors.
package javax.baja.gx;

public interface IRectGeom
{
  double x();
  double y();
  double width();
  double height();
}
