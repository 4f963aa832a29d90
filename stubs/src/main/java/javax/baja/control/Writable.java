// Stand-in helper (not a Niagara class) for the writable points' priority inputs: in8 (override) before
// fallback (set); the first whose status is not null is the point's write input, its level (8 or 17) in
// the status facet "activeLevel", as Niagara's writable points hand it to their proxy ext.
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;

final class Writable
{
  /** An input with null status */
  static BStatusValue nul(BStatusValue v)
  {
    v.setStatusNull(true);
    return v;
  }

  static BStatusValue input(BControlPoint p)
  {
    BStatusValue v = (BStatusValue)p.get("in8");
    int level = 8;
    if (v.getStatus().isNull()) { v = (BStatusValue)p.get("fallback"); level = 17; }
    v = (BStatusValue)v.newCopy();
    v.setStatus(BStatus.make(v.getStatus().getBits(), BFacets.make("activeLevel", level)));
    return v;
  }

  /** Set that input to the value (null: to null, as auto does), then execute */
  static void set(BControlPoint p, String input, BValue value)
  {
    BStatusValue v = (BStatusValue)p.get(input).newCopy();
    if (value != null) v.setValueValue(value);
    v.setStatusNull(value == null);
    p.set(input, v);
    if (p.isRunning()) p.execute();
  }
}
