// Stand-in for Niagara's javax.baja.gx.BColor: an RGBA colour.
package javax.baja.gx;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BColor extends BSimple
{
  public static BColor make(int r, int g, int b) { return make(r, g, b, 255); }
  public static BColor make(int r, int g, int b, int a) { return new BColor(new java.awt.Color(r, g, b, a)); }
  /** A colour from its 0xRRGGBB value */
  public static BColor make(int rgb) { return new BColor(new java.awt.Color(rgb)); }
  private BColor(java.awt.Color c) { this.awt = c; }

  public int getRed() { return awt.getRed(); }
  public int getGreen() { return awt.getGreen(); }
  public int getBlue() { return awt.getBlue(); }
  public int getAlpha() { return awt.getAlpha(); }

  /** A solid brush of this colour */
  public BBrush toBrush() { return BBrush.makeSolid(this); }

  /** The colour in java.awt */
  public java.awt.Color toAwt() { return awt; }

  public boolean equals(Object o) { return o instanceof BColor && ((BColor)o).awt.equals(awt); }
  public int hashCode() { return awt.hashCode(); }
  public String toString() { return String.format("#%02x%02x%02x", getRed(), getGreen(), getBlue()); }

  public static final BColor black = make(0, 0, 0);
  public static final BColor white = make(255, 255, 255);
  public static final BColor red = make(255, 0, 0);
  public static final BColor green = make(0, 128, 0);
  public static final BColor blue = make(0, 0, 255);
  public static final BColor orange = make(255, 165, 0);
  public static final BColor gray = make(128, 128, 128);
  public static final BColor DEFAULT = black;
  public static final Type TYPE = Sys.loadType(BColor.class);
  public Type getType() { return TYPE; }

  private final java.awt.Color awt;
}
