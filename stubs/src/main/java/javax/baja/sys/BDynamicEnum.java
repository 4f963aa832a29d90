// Stand-in for Niagara's javax.baja.sys.BDynamicEnum: an ordinal in a range made at run time.
package javax.baja.sys;

public final class BDynamicEnum extends BEnum
{
  public static BDynamicEnum make(int ordinal) { return make(ordinal, BEnumRange.DEFAULT); }
  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range); }
  private BDynamicEnum(int ordinal, BEnumRange range) { this.ordinal = ordinal; this.range = range; }

  public int getOrdinal() { return ordinal; }
  public BEnumRange getRange() { return range; }

  public boolean equals(Object o) { return o instanceof BDynamicEnum && ((BDynamicEnum)o).ordinal == ordinal && ((BDynamicEnum)o).range.equals(range); }
  public int hashCode() { return ordinal; }

  public static final BDynamicEnum DEFAULT = new BDynamicEnum(0, BEnumRange.DEFAULT);
  public static final Type TYPE = Sys.loadType(BDynamicEnum.class);
  public Type getType() { return TYPE; }

  private final int ordinal;
  private final BEnumRange range;
}
