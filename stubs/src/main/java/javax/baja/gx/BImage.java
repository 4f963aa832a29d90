// Stand-in for Niagara's javax.baja.gx.BImage: an image named by its ord (module://...), or one
// made to be drawn into (a java.awt.image.BufferedImage). Headless, an image by ord has no pixels
// (no image files are shipped): it is 0 by 0 and draws nothing.
package javax.baja.gx;

import java.awt.image.BufferedImage;

import javax.baja.sys.BIcon;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BImage extends BSimple
{
  public static BImage make(String ord) { return new BImage(ord, null); }
  public static BImage make(BIcon icon) { return make(icon.toString()); }

  /** A blank image to draw into, at least 1 by 1 */
  public static BImage make(double width, double height)
  {
    int w = Math.max(1, (int)Math.ceil(width)), h = Math.max(1, (int)Math.ceil(height));
    return new BImage("", new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB));
  }

  private BImage(String ord, BufferedImage pixels) { this.ord = ord; this.pixels = pixels; }

  /** The image as drawn for a disabled widget (headless: drawn the same) */
  public BImage getDisabledImage() { return this; }

  public double getWidth() { return pixels == null ? 0 : pixels.getWidth(); }
  public double getHeight() { return pixels == null ? 0 : pixels.getHeight(); }

  /** A graphics drawing into the image */
  public Graphics getGraphics() { return new Graphics(pixels.createGraphics()); }

  /** The pixels, or null for an image by ord */
  public BufferedImage toAwt() { return pixels; }

  public void dispose() { }

  /** The image drawn highlighted */
  public BImage getHighlightedImage() { return pixels != null ? this : make(ord + "\nhighlighted"); }

  public boolean equals(Object o) { return o instanceof BImage && (pixels != null ? ((BImage)o).pixels == pixels : ((BImage)o).ord.equals(ord)); }
  public int hashCode() { return pixels != null ? pixels.hashCode() : ord.hashCode(); }
  public String toString() { return ord; }

  public static final BImage NULL = make("");
  public static final BImage DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BImage.class);
  public Type getType() { return TYPE; }

  private final String ord;
  private final BufferedImage pixels;
}
