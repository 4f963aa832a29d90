// Stand-in for Niagara's javax.baja.gx.BFont: a font by name, size and style.
package javax.baja.gx;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFont extends BSimple
{
  public static final int BOLD = 1;
  public static final int ITALIC = 2;

  public static BFont make(String name, double size) { return make(name, size, 0); }
  public static BFont make(String name, double size, int style) { return new BFont(name, size, style); }
  private BFont(String name, double size, int style) { this.name = name; this.size = size; this.style = style; }

  public String getName() { return name; }
  public double getSize() { return size; }

  /** The font in java.awt */
  public java.awt.Font toAwt()
  {
    int s = ((style & BOLD) != 0 ? java.awt.Font.BOLD : 0) | ((style & ITALIC) != 0 ? java.awt.Font.ITALIC : 0);
    return new java.awt.Font(name, s, 1).deriveFont((float)size);
  }

  public boolean equals(Object o) { return o instanceof BFont && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return name + " " + size + (style != 0 ? " " + style : ""); }

  public static final BFont DEFAULT = make("SansSerif", 12);
  public static final Type TYPE = Sys.loadType(BFont.class);
  public Type getType() { return TYPE; }

  private final String name;
  private final double size;
  private final int style;
}
