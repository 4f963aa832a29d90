// Stand-in for Niagara's javax.baja.sys.BBlob: an immutable byte array.
package javax.baja.sys;

import java.util.Arrays;

public final class BBlob extends BSimple
{
  public static BBlob make(byte[] b) { return new BBlob(b.clone()); }
  private BBlob(byte[] b) { this.b = b; }

  public byte[] copyBytes() { return b.clone(); }
  public int size() { return b.length; }
  public boolean equals(Object o) { return o instanceof BBlob && Arrays.equals(((BBlob)o).b, b); }
  public int hashCode() { return Arrays.hashCode(b); }
  public String toString() { return b.length + " bytes"; }
  public String encodeToString() { return java.util.HexFormat.of().formatHex(b); }
  public BObject decodeFromString(String s) { return make(java.util.HexFormat.of().parseHex(s)); }

  public static final BBlob DEFAULT = new BBlob(new byte[0]);
  public static final Type TYPE = Sys.loadType(BBlob.class);
  public Type getType() { return TYPE; }

  private final byte[] b;
}
