// Stand-in for nsedona's com.tridium.nsedona.sox.ISoxAppResolver: resolves ords into the
// component space of a Sedona app.
package com.tridium.nsedona.sox;

import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;

public interface ISoxAppResolver
{
  public OrdTarget resolve(OrdTarget base, OrdQuery query);
}
