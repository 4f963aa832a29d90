// Stand-in for Niagara's javax.baja.sys.BIcon: an icon named by its image ord.
package javax.baja.sys;

public final class BIcon extends BSimple
{
  /** A standard icon of the framework's icon set */
  public static BIcon std(String name) { return make("module://icons/x16/" + name); }
  public static BIcon make(String ord) { return new BIcon(ord); }
  public static BIcon make(javax.baja.naming.BOrdList ords) { return make(ords.toString()); }
  /** An icon drawn with a badge over it */
  public static BIcon make(BIcon base, BIcon badge) { return new BIcon(base.ord + "\n" + badge.ord); }

  /** The image ords, base first */
  public javax.baja.naming.BOrdList getOrdList()
  {
    String[] parts = ord.split("\n");
    javax.baja.naming.BOrd[] ords = new javax.baja.naming.BOrd[parts.length];
    for (int i=0; i<parts.length; i++) ords[i] = javax.baja.naming.BOrd.make(parts[i]);
    return javax.baja.naming.BOrdList.make(ords);
  }
  private BIcon(String ord) { this.ord = ord; }

  public String toString() { return ord; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BIcon && ((BIcon)o).ord.equals(ord); }
  public int hashCode() { return ord.hashCode(); }

  public static final BIcon DEFAULT = new BIcon("");
  public static final Type TYPE = Sys.loadType(BIcon.class);
  public Type getType() { return TYPE; }

  private final String ord;
}
