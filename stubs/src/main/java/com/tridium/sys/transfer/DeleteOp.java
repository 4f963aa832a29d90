// Stand-in for Niagara's com.tridium.sys.transfer.DeleteOp: deletes the marked components from their
// parents and can put them back where they were.
package com.tridium.sys.transfer;

import java.util.ArrayList;

import javax.baja.space.BComponentSpace;
import javax.baja.space.Mark;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public class DeleteOp
{
  public DeleteOp() { this(null, null); }

  public DeleteOp(Mark mark, Context cx)
  {
    this.mark = mark;
    this.context = cx;
    if (mark != null) this.space = (BComponentSpace)TransferStrategy.toSpace(mark);
  }

  /** Remove each marked component from its parent, remembering where it was */
  public void delete() throws Exception
  {
    for (int i=0; mark != null && i<mark.size(); ++i)
    {
      BComponent c = (BComponent)mark.getValue(i);
      BComplex parent = c.getParent();
      if (!(parent instanceof BComponent)) continue;
      Property p = c.getPropertyInParent();
      BComponent pc = (BComponent)parent;
      deleted.add(new Deleted(pc, p.getName(), c, pc.getFlags(p), pc.getSlotFacets(p)));
      pc.remove(p, context);
    }
  }

  /** Put the deleted components back under their old names */
  public void undelete() throws Exception
  {
    for (Deleted d : deleted)
      d.parent.add(d.name, d.value, d.flags, d.facets, context);
    deleted.clear();
  }

  private static final class Deleted
  {
    Deleted(BComponent parent, String name, BComponent value, int flags, BFacets facets)
    {
      this.parent = parent; this.name = name; this.value = value; this.flags = flags; this.facets = facets;
    }
    final BComponent parent;
    final String name;
    final BComponent value;
    final int flags;
    final BFacets facets;
  }

  /** The space the marked components are in */
  protected BComponentSpace space;

  private final Mark mark;
  private final Context context;
  private final ArrayList<Deleted> deleted = new ArrayList<>();
}
