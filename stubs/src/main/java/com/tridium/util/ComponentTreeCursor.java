// Stand-in for Niagara's com.tridium.util.ComponentTreeCursor: walks the components below a root,
// depth first, in slot order.
package com.tridium.util;

import java.util.ArrayDeque;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public class ComponentTreeCursor
{
  public ComponentTreeCursor(BComponent root, Context cx)
  {
    BComponent[] kids = root.getChildComponents();
    for (int i=kids.length-1; i>=0; i--) todo.push(kids[i]);
  }

  /** Advance to the next descendant; false at the end */
  public boolean next()
  {
    if (todo.isEmpty()) { current = null; return false; }
    current = todo.pop();
    BComponent[] kids = current.getChildComponents();
    for (int i=kids.length-1; i>=0; i--) todo.push(kids[i]);
    return true;
  }

  /** Advance to the next descendant that is an instance of c; false at the end */
  public boolean next(Class c)
  {
    while (next()) if (c.isInstance(current)) return true;
    return false;
  }

  /** The current component */
  public BComponent get() { return current; }

  private final ArrayDeque<BComponent> todo = new ArrayDeque<>();
  private BComponent current;
}
