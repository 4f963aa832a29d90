// Stand-in for Niagara's com.tridium.workbench.nav.BComponentMenuAgent: the agent that makes a
// component's pop-up menu in the nav tree; subclasses add their items to the menu it makes.
package com.tridium.workbench.nav;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;

public class BComponentMenuAgent extends BObject
{
  protected BMenu doMakeMenu(BWidget widget, BObject obj, Context cx) { return new BMenu(); }

  public static final Type TYPE = Sys.loadType(BComponentMenuAgent.class);
  public Type getType() { return TYPE; }
}
