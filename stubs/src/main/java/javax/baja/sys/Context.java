// Stand-in for Niagara's javax.baja.sys.Context: facets that go with a call.
package javax.baja.sys;

public interface Context
{
  /** The context of a change that is committed as it is made */
  public static final Context commit = new BasicContext();

  public BFacets getFacets();

  public default BObject getFacet(String name) { return getFacets().get(name); }
}
