// Stand-in for Niagara's com.tridium.workbench.ord.BFileOrdChooser: the ord chooser that browses
// files (a file chooser answers for it headless).
package com.tridium.workbench.ord;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BFileOrdChooser extends BWidget
{
  public static final Type TYPE = Sys.loadType(BFileOrdChooser.class);
  public Type getType() { return TYPE; }
}
