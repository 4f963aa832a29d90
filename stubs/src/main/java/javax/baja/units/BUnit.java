// Stand-in for Niagara's javax.baja.units.BUnit: a unit of measure, known by its name.
package javax.baja.units;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BUnit extends BSimple implements BIDataValue
{
  /** The unit of that name */
  public static BUnit getUnit(String name) { return UnitDatabase.getUnit(name); }

  BUnit(String name) { this.name = name; }

  public String toString() { return name; }
  public boolean equals(Object o) { return o instanceof BUnit && ((BUnit)o).name.equals(name); }
  public int hashCode() { return name.hashCode(); }

  public static final BUnit DEFAULT = new BUnit("null");
  public static final Type TYPE = Sys.loadType(BUnit.class);
  public Type getType() { return TYPE; }

  private final String name;
}
