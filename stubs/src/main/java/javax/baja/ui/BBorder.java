// Stand-in for Niagara's javax.baja.ui.BBorder: the border drawn around a pane: a style, a width
// and a brush.
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBorder extends BSimple
{
  public static final int SOLID = 1, INSET = 3, GROOVE = 5;

  public static BBorder make(int style, double width, BBrush brush) { return new BBorder(style, width, brush); }
  private BBorder(int style, double width, BBrush brush) { this.style = style; this.width = width; this.brush = brush; }

  public boolean equals(Object o) { return o instanceof BBorder && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return style + " " + width + " " + brush; }

  public final int style;
  public final double width;
  public final BBrush brush;

  public static final BBorder groove = make(GROOVE, 2, BBrush.DEFAULT);
  public static final BBorder inset = make(INSET, 2, BBrush.DEFAULT);
  public static final BBorder solid = make(SOLID, 1, BBrush.DEFAULT);
  public static final BBorder NULL = make(0, 0, BBrush.DEFAULT);
  public static final BBorder DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BBorder.class);
  public Type getType() { return TYPE; }
}
