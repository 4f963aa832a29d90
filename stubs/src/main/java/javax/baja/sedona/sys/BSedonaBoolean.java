// Stand-in for nsedona's javax.baja.sedona.sys.BSedonaBoolean: a Sedona bool in Baja, true, false or null.
package javax.baja.sedona.sys;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Bool;

public final class BSedonaBoolean extends BSimple implements BIBoolean
{
  public static BSedonaBoolean fromBool(Bool b) { return b.isNull() ? Null : b.val ? True : False; }
  private BSedonaBoolean(Bool b) { this.b = b; }

  public Bool toBool() { return b; }
  public boolean isNull() { return b.isNull(); }
  public boolean getBoolean() { return b.val; }

  public BFacets getBooleanFacets() { return BFacets.NULL; }

  /** false 0, true 1 */
  public BEnum getEnum() { return BDynamicEnum.make(b.val ? 1 : 0, RANGE); }

  public BObject decodeFromString(String s) { return fromBool((Bool)Bool.NULL.decodeString(s)); }
  public String toString() { return b.encodeString(); }

  public static final BSedonaBoolean Null = new BSedonaBoolean(Bool.NULL);
  public static final BSedonaBoolean True = new BSedonaBoolean(Bool.TRUE);
  public static final BSedonaBoolean False = new BSedonaBoolean(Bool.FALSE);
  public static final BSedonaBoolean DEFAULT = Null;
  public static final Type TYPE = Sys.loadType(BSedonaBoolean.class);
  public Type getType() { return TYPE; }

  private static final BEnumRange RANGE = BEnumRange.make(new String[] { "false", "true" });
  private final Bool b;
}
