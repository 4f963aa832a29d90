// Stand-in for Workbench's com.tridium.workbench.propsheet.BPropertySheet: the view of a
// component's properties.
package com.tridium.workbench.propsheet;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.view.BWbComponentView;

public class BPropertySheet extends BWbComponentView
{
  public static final Type TYPE = Sys.loadType(BPropertySheet.class);
  public Type getType() { return TYPE; }
}
