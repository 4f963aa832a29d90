// Stand-in for Niagara's com.tridium.workbench.nav.BComponentMenuAgent: the agent that makes a
// component's pop-up menu in the nav tree; subclasses add their items to the menu it makes. The
// popup of a right click on a component holds the items of each menu agent on it.
package com.tridium.workbench.nav;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;

public class BComponentMenuAgent extends BObject
{
  protected BMenu doMakeMenu(BWidget widget, BObject obj, Context cx) { return new BMenu(); }

  /** The popup of a right click on the object in the widget: its menu agents' items */
  public static BMenu makePopup(BWidget widget, BObject obj)
  {
    BMenu popup = new BMenu();
    for (AgentInfo a : obj.getAgents(null).filter(AgentFilter.is(TYPE)).list())
    {
      BMenu menu = ((BComponentMenuAgent)a.getInstance()).doMakeMenu(widget, obj, null);
      for (BWidget item : (BWidget[])menu.getChildren(BWidget.class))
      {
        menu.remove(item);
        popup.add(null, item);
      }
    }
    return popup;
  }

  public static final Type TYPE = Sys.loadType(BComponentMenuAgent.class);
  public Type getType() { return TYPE; }
}
