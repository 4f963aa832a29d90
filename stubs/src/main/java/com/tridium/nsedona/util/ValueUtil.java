// Stand-in for nsedona's com.tridium.nsedona.util.ValueUtil: Sedona facet values as Niagara ones.
package com.tridium.nsedona.util;

import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.units.BUnit;

import sedona.Value;

public final class ValueUtil
{
  private ValueUtil() { }

  /**
   * The Niagara value of a Sedona facet: "unit" (a unit name) gives the BUnit of that name
   * (a BString if Niagara has no such unit), "range" (tags separated by commas) a BEnumRange,
   * anything else a BString of the value's text.
   */
  public static BObject toNiagaraFacet(String name, Value value)
  {
    String text = String.valueOf(value);
    if (name.equals("unit"))
    {
      try { return BUnit.getUnit(text); }
      catch (RuntimeException e) { return BString.make(text); }
    }
    if (name.equals("range"))
    {
      String[] tags = text.split(",");
      for (int i = 0; i < tags.length; i++) tags[i] = tags[i].trim();
      return BEnumRange.make(tags);
    }
    return BString.make(text);
  }
}
