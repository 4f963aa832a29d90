// Stand-in for Niagara's javax.baja.gx.BBrush: how shapes are filled and text drawn; here a
// solid colour.
package javax.baja.gx;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBrush extends BSimple
{
  public static BBrush makeSolid(BColor c) { return new BBrush(c); }
  private BBrush(BColor c) { this.color = c; }

  public BColor getColor() { return color; }

  public boolean equals(Object o) { return o instanceof BBrush && ((BBrush)o).color.equals(color); }
  public int hashCode() { return color.hashCode(); }
  public String toString() { return color.toString(); }

  public static final BBrush DEFAULT = makeSolid(BColor.black);
  public static final Type TYPE = Sys.loadType(BBrush.class);
  public Type getType() { return TYPE; }

  private final BColor color;
}
