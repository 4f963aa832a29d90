// Stand-in for Niagara's javax.baja.status.BStatus: status bits of a value.
package javax.baja.status;

import javax.baja.sys.BFacets;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStatus extends BSimple
{
  /**
   * The stub defines only these seven bits. Niagara's BStatus also has an unacked-alarm bit
   * (0x4000), which the stub neither declares nor names in toString.
   */
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int DOWN = 0x04;
  public static final int ALARM = 0x08;
  public static final int STALE = 0x10;
  public static final int OVERRIDDEN = 0x20;
  public static final int NULL = 0x40;

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }
  /** Bits with facets such as "activeLevel" */
  public static BStatus make(int bits, BFacets facets) { return facets == null || facets.isNull() ? make(bits) : new BStatus(bits, facets); }
  public static BStatus make(BStatus s, int bit, boolean on) { return make(on ? s.bits | bit : s.bits & ~bit, s.facets); }
  public static BStatus makeDown(BStatus s, boolean on) { return make(s, DOWN, on); }
  public static BStatus makeFault(BStatus s, boolean on) { return make(s, FAULT, on); }
  public static BStatus makeDisabled(BStatus s, boolean on) { return make(s, DISABLED, on); }
  public static BStatus makeStale(BStatus s, boolean on) { return make(s, STALE, on); }
  private BStatus(int bits) { this(bits, BFacets.NULL); }
  private BStatus(int bits, BFacets facets) { this.bits = bits; this.facets = facets; }

  public int getBits() { return bits; }
  public String encodeToString() { return String.valueOf(bits); }
  public javax.baja.sys.BObject decodeFromString(String s) { return make(Integer.parseInt(s)); }

  /** The int facet of that name, or def when there is none */
  public int geti(String name, int def)
  {
    BObject v = facets.get(name);
    return v instanceof BNumber ? ((BNumber)v).getInt() : def;
  }
  public boolean isOk() { return bits == 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isStale() { return (bits & STALE) != 0; }
  public boolean isNull() { return (bits & NULL) != 0; }
  /** Neither disabled, fault, down, stale nor null */
  public boolean isValid() { return (bits & (DISABLED|FAULT|DOWN|STALE|NULL)) == 0; }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits && ((BStatus)o).facets.equals(facets); }
  public int hashCode() { return bits; }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    String[] names = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null" };
    for (int i=0; i<names.length; i++)
      if ((bits & (1<<i)) != 0) s.append(s.length() > 0 ? "," : "").append(names[i]);
    String t = "{" + (s.length() == 0 ? "ok" : s) + "}";
    return facets.isNull() ? t : t + " " + facets;
  }

  public static final BStatus ok = new BStatus(0);
  public static final BStatus fault = new BStatus(FAULT);
  public static final BStatus disabled = new BStatus(DISABLED);
  public static final BStatus down = new BStatus(DOWN);
  public static final BStatus stale = new BStatus(STALE);
  public static final BStatus nullStatus = new BStatus(NULL);
  public static final BStatus DEFAULT = ok;

  /** The colours that show a status: text (Fg) on background (Bg) */
  public static final javax.baja.gx.BColor disabledFg = javax.baja.gx.BColor.make(128, 128, 128);
  public static final javax.baja.gx.BColor disabledBg = javax.baja.gx.BColor.make(224, 224, 224);
  public static final javax.baja.gx.BColor faultFg = javax.baja.gx.BColor.black;
  public static final javax.baja.gx.BColor faultBg = javax.baja.gx.BColor.make(255, 165, 0);
  public static final javax.baja.gx.BColor downFg = javax.baja.gx.BColor.black;
  public static final javax.baja.gx.BColor downBg = javax.baja.gx.BColor.make(255, 255, 128);
  public static final Type TYPE = Sys.loadType(BStatus.class);
  public Type getType() { return TYPE; }

  private final int bits;
  private final BFacets facets;
}
