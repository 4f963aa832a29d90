// Stand-in for Niagara's javax.baja.sys.BasicContext: a context holding facets.
package javax.baja.sys;

public class BasicContext implements Context
{
  public BasicContext() { this(BFacets.NULL); }
  public BasicContext(BFacets facets) { this.facets = facets; }
  public BasicContext(javax.baja.user.BUser user) { this(BFacets.NULL); this.user = user; }

  public javax.baja.user.BUser getUser() { return user; }

  public BFacets getFacets() { return facets; }

  private final BFacets facets;
  private javax.baja.user.BUser user;
}
