// Stand-in for the Sedona Framework's sedona.Kit: a kit of a schema and its types.
package sedona;

import sedona.util.Version;

public final class Kit
{
  Kit(int id, String name, int checksum, Version version)
  {
    this.id = id;
    this.name = name;
    this.checksum = checksum;
    this.version = version;
  }

  /** The type of that name (without the kit prefix), or null */
  public Type type(String name)
  {
    for (Type t : types) if (t.name.equals(name)) return t;
    return null;
  }

  /** The type with that id, or null */
  public Type type(int id)
  {
    for (Type t : types) if (t.id == id) return t;
    return null;
  }

  public String toString() { return name + "-" + String.format("%08x", checksum); }

  /** The index of the kit in its schema */
  public final int id;
  public final String name;
  public final int checksum;
  public final Version version;
  public Type[] types = new Type[0];
  /** The kit's manifest */
  public sedona.manifest.KitManifest manifest;
}
