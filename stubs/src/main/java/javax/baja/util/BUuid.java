// Stand-in for Niagara's javax.baja.util.BUuid: a universally unique id.
package javax.baja.util;

import java.util.UUID;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BUuid extends BSimple
{
  /** A new random id */
  public static BUuid make() { return new BUuid(UUID.randomUUID()); }

  /** The id of the string form */
  public static BUuid make(String s) { return new BUuid(UUID.fromString(s)); }

  private BUuid(UUID id) { this.id = id; }

  public String encodeToString() { return id.toString(); }
  public String toString() { return id.toString(); }
  public boolean equals(Object o) { return o instanceof BUuid && ((BUuid)o).id.equals(id); }
  public int hashCode() { return id.hashCode(); }

  public static final BUuid DEFAULT = new BUuid(new UUID(0, 0));
  public static final Type TYPE = Sys.loadType(BUuid.class);
  public Type getType() { return TYPE; }

  private final UUID id;
}
