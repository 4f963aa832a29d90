// Stand-in for Niagara's javax.baja.gx.BPen: how lines are stroked: width, cap (CAP_*), join
// (JOIN_*) and dash pattern, mapping onto a java.awt.BasicStroke.
package javax.baja.gx;

import java.awt.BasicStroke;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPen extends BSimple
{
  public static final int CAP_BUTT = 100;
  public static final int CAP_ROUND = 101;
  public static final int CAP_SQUARE = 102;
  public static final int JOIN_MITER = 201;
  public static final int JOIN_ROUND = 202;
  public static final int JOIN_BEVEL = 203;

  public static BPen make(double width) { return make(width, CAP_SQUARE, JOIN_MITER, null); }
  public static BPen make(double width, int cap, int join, double[] dash) { return new BPen(width, cap, join, dash); }
  private BPen(double width, int cap, int join, double[] dash) { this.width = width; this.cap = cap; this.join = join; this.dash = dash; }

  public double getWidth() { return width; }

  /** The pen in java.awt */
  public BasicStroke toAwt()
  {
    int c = cap == CAP_BUTT ? BasicStroke.CAP_BUTT : cap == CAP_ROUND ? BasicStroke.CAP_ROUND : BasicStroke.CAP_SQUARE;
    int j = join == JOIN_ROUND ? BasicStroke.JOIN_ROUND : join == JOIN_BEVEL ? BasicStroke.JOIN_BEVEL : BasicStroke.JOIN_MITER;
    float[] d = null;
    if (dash != null)
    {
      d = new float[dash.length];
      for (int i = 0; i < d.length; i++) d[i] = (float)dash[i];
    }
    return new BasicStroke((float)width, c, j, 10f, d, 0f);
  }

  public boolean equals(Object o) { return o instanceof BPen && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return width + " " + cap + " " + join + (dash == null ? "" : " " + java.util.Arrays.toString(dash)); }

  public static final BPen DEFAULT = make(1);
  public static final Type TYPE = Sys.loadType(BPen.class);
  public Type getType() { return TYPE; }

  private final double width;
  private final int cap, join;
  private final double[] dash;
}
