// Stand-in for the provisioning module's com.tridium.sedonaProvisioning.ui.tools.BToolsView:
// the workbench view listing the Sedona tools of a device.
package com.tridium.sedonaProvisioning.ui.tools;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.view.BWbView;

public class BToolsView extends BWbView
{
  public static final Type TYPE = Sys.loadType(BToolsView.class);
  public Type getType() { return TYPE; }
}
