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
  /** A font from its text, as "[bold] [italic] SIZEpt NAME" */
  public static BFont make(String s)
  {
    int style = 0;
    double size = DEFAULT.size;
    String[] words = s.trim().split("\\s+");
    int i = 0;
    for (; i < words.length - 1; i++)
    {
      if (words[i].equals("bold")) style |= BOLD;
      else if (words[i].equals("italic")) style |= ITALIC;
      else if (words[i].endsWith("pt")) size = Double.parseDouble(words[i].substring(0, words[i].length() - 2));
      else break;
    }
    return make(String.join(" ", java.util.Arrays.copyOfRange(words, i, words.length)), size, style);
  }

  private BFont(String name, double size, int style) { this.name = name; this.size = size; this.style = style; }

  public String getName() { return name; }
  public double getSize() { return size; }
  public int getStyle() { return style; }

  /** The width of the text drawn in this font */
  public double width(String s) { return toAwt().getStringBounds(s, frc).getWidth(); }
  public double getAscent() { return toAwt().getLineMetrics("Xg", frc).getAscent(); }
  public double getDescent() { return toAwt().getLineMetrics("Xg", frc).getDescent(); }
  public double getLeading() { return toAwt().getLineMetrics("Xg", frc).getLeading(); }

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

  private static final java.awt.font.FontRenderContext frc = new java.awt.font.FontRenderContext(null, true, true);
  private final String name;
  private final double size;
  private final int style;
}
