// Stand-in for Niagara's javax.baja.sys.BVector: a struct that takes dynamic properties.
package javax.baja.sys;

public class BVector extends BStruct
{
  public Property add(String name, BValue v) { return doAdd(name, v, 0, null, null); }
  public Property add(String name, BValue v, int flags) { return doAdd(name, v, flags, null, null); }
  public Property add(String name, BValue v, int flags, BFacets facets, Context cx) { return doAdd(name, v, flags, facets, cx); }
  public void remove(String name) { doRemove(getSlot(name), null); }

  public static final Type TYPE = Sys.loadType(BVector.class);
  public Type getType() { return TYPE; }
}
