// Stand-in for nsedona's com.tridium.nsedona.sys.SedonaSyncBuffer: the transaction that copies
// components into a Sedona space, and the naming of new Sedona components.
package com.tridium.nsedona.sys;

import com.tridium.util.ObjectUtil;

import javax.baja.sync.Transaction;
import javax.baja.sys.Context;

public class SedonaSyncBuffer extends Transaction
{
  public SedonaSyncBuffer(BISedonaSpace space, Context cx)
  {
    super(cx);
    this.space = space;
  }

  /** The base name if it is free in the container, else the base followed by the first free number */
  public static String generateUniqueName(String base, ObjectUtil.NameContainer kids)
  {
    if (!kids.contains(base)) return base;
    for (int i = 1; ; i++)
      if (!kids.contains(base + i)) return base + i;
  }

  protected final BISedonaSpace space;
}
