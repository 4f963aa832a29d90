// Stand-in for Niagara's javax.baja.sync.Transaction: the context of a batch of changes to a space;
// it carries the facets of the context it was made in.
package javax.baja.sync;

import javax.baja.sys.BFacets;
import javax.baja.sys.Context;

public class Transaction implements Context
{
  public Transaction(Context cx) { this.cx = cx; }

  public BFacets getFacets() { return cx == null ? BFacets.NULL : cx.getFacets(); }

  private final Context cx;
}
