// Stand-in for Niagara's javax.baja.sys.Context: facets that go with a call.
package javax.baja.sys;

public interface Context
{
  public BFacets getFacets();

  public default BObject getFacet(String name) { return getFacets().get(name); }
}
