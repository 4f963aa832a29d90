// Stand-in for the Sedona Framework's sedona.Schema: the kits (and their types) a device or app runs,
// built from the kit manifests in the Sedona home. A kit's id is its index here.
package sedona;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import sedona.manifest.KitManifest;
import sedona.manifest.ManifestDb;
import sedona.xml.XElem;

public final class Schema
{
  /** The schema of those kit parts; throws MissingKitManifestException for parts without manifest */
  public static Schema load(KitPart[] parts) throws Exception
  {
    ArrayList<KitPart> missing = new ArrayList<>();
    KitManifest[] manifests = new KitManifest[parts.length];
    for (int i = 0; i < parts.length; ++i)
    {
      manifests[i] = ManifestDb.load(parts[i]);
      if (manifests[i] == null) missing.add(parts[i]);
    }
    if (!missing.isEmpty()) throw new MissingKitManifestException(missing.toArray(new KitPart[0]));
    return new Schema(manifests);
  }

  /** Write the kit parts: u1 count, then per kit its name (str) and checksum (i4) */
  public void encodeBinary(Buf out)
  {
    out.u1(kits.length);
    for (Kit k : kits)
    {
      out.str(k.name);
      out.i4(k.checksum);
    }
  }

  /** Read what encodeBinary wrote and load that schema */
  public static Schema decodeBinary(Buf in) throws Exception
  {
    int n = in.u1();
    KitPart[] parts = new KitPart[n];
    for (int i = 0; i < n; ++i)
    {
      String name = in.str();
      parts[i] = new KitPart(name, in.i4(), null);
    }
    return load(parts);
  }

  /** The kit of that name, or null */
  public Kit kit(String name)
  {
    for (Kit k : kits) if (k.name.equals(name)) return k;
    return null;
  }

  /** The type of that qname ("kit::Name", or a predefined type name), or null */
  public Type type(String qname)
  {
    int colons = qname.indexOf("::");
    if (colons > 0)
    {
      Kit k = kit(qname.substring(0, colons));
      Type t = k == null ? null : k.type(qname.substring(colons + 2));
      if (t != null) return t;
    }
    return Type.predefined(qname);
  }

  public String toString()
  {
    StringBuilder s = new StringBuilder("Schema[");
    for (int i = 0; i < kits.length; ++i) s.append(i == 0 ? "" : ", ").append(kits[i]);
    return s.append(']').toString();
  }

////////////////////////////////////////////////////////////////
// Build
////////////////////////////////////////////////////////////////

  private Schema(KitManifest[] manifests) throws Exception
  {
    kits = new Kit[manifests.length];
    HashMap<Type, XElem> defs = new HashMap<>();
    for (int i = 0; i < manifests.length; ++i)
    {
      KitManifest m = manifests[i];
      Kit kit = new Kit(i, m.name, m.checksum, m.version);
      kit.manifest = m;
      XElem[] xtypes = m.xml.elems("type");
      kit.types = new Type[xtypes.length];
      for (int j = 0; j < xtypes.length; ++j)
      {
        Type t = new Type(kit, Integer.parseInt(xtypes[j].get("id", "" + j)), xtypes[j].get("name"));
        kit.types[j] = t;
        defs.put(t, xtypes[j]);
      }
      kits[i] = kit;
    }
    for (Kit k : kits)
      for (Type t : k.types) build(t, defs);
  }

  private void build(Type t, HashMap<Type, XElem> defs) throws Exception
  {
    if (t.slots != null) return;
    XElem x = defs.get(t);
    ArrayList<Slot> slots = new ArrayList<>();
    String base = x.get("base", "");
    if (!base.isEmpty())
    {
      t.base = type(base);
      if (t.base == null) throw new Exception("unknown base type " + base + " of " + t);
      if (t.base.slots == null)
      {
        t.slots = new Slot[0];  // guards against a cycle
        build(t.base, defs);
      }
      for (Slot s : t.base.slots) slots.add(s);
    }
    for (XElem xs : x.elems("slot"))
    {
      String typeName = xs.get("type", "void");
      Type st = type(typeName);
      if (st == null) throw new Exception("unknown type " + typeName + " of slot " + t + "." + xs.get("name"));
      int flags = 0;
      String f = xs.get("flags", "");
      if (f.indexOf('a') >= 0) flags |= Slot.ACTION;
      if (f.indexOf('c') >= 0) flags |= Slot.CONFIG;
      if (f.indexOf('s') >= 0) flags |= Slot.AS_STR;
      LinkedHashMap<String, Value> facets = new LinkedHashMap<>();
      for (XElem xf : xs.elems("facet"))
      {
        Type ft = Type.predefined(xf.get("type", "sys::Str"));
        Value fv = ft == null ? null : Value.defaultForType(ft.id);
        if (fv == null) throw new Exception("bad facet type of slot " + t + "." + xs.get("name"));
        facets.put(xf.get("name"), fv.decodeString(xf.get("val", "")));
      }
      Value def = null;
      if ((flags & Slot.ACTION) == 0)
      {
        def = Value.defaultForType(st.id);
        if (def != null && xs.get("default") != null) def = def.decodeString(xs.get("default"));
      }
      slots.add(new Slot(slots.size(), xs.get("name"), st, flags, new Facets(facets), def));
    }
    t.slots = slots.toArray(new Slot[0]);
  }

  /** The kits, by id */
  public final Kit[] kits;

////////////////////////////////////////////////////////////////
// MissingKitManifestException
////////////////////////////////////////////////////////////////

  /** The Sedona home holds no manifest for some kit parts */
  public static class MissingKitManifestException extends Exception
  {
    public MissingKitManifestException(KitPart[] parts)
    {
      super("missing kit manifests: " + java.util.Arrays.toString(parts));
      this.parts = parts;
    }

    public final KitPart[] parts;
  }
}
