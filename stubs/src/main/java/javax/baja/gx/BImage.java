// Stand-in for Niagara's javax.baja.gx.BImage: an image named by its ord (module://...); headless,
// only the ord is kept.
package javax.baja.gx;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BImage extends BSimple
{
  public static BImage make(String ord) { return new BImage(ord); }
  private BImage(String ord) { this.ord = ord; }

  public boolean equals(Object o) { return o instanceof BImage && ((BImage)o).ord.equals(ord); }
  public int hashCode() { return ord.hashCode(); }
  public String toString() { return ord; }

  public static final BImage NULL = make("");
  public static final BImage DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BImage.class);
  public Type getType() { return TYPE; }

  private final String ord;
}
