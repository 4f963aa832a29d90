// Stand-in for Niagara's javax.baja.units.UnitDatabase: units by name, one instance per name.
package javax.baja.units;

import java.util.concurrent.ConcurrentHashMap;

public final class UnitDatabase
{
  /** The unit of that name */
  public static BUnit getUnit(String name) { return units.computeIfAbsent(name, BUnit::new); }

  private static final ConcurrentHashMap<String, BUnit> units = new ConcurrentHashMap<>();

  private UnitDatabase() { }
}
