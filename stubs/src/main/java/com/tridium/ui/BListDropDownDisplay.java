// Stand-in for Niagara's com.tridium.ui.BListDropDownDisplay: the widget a list drop-down shows its
// selected item in.
package com.tridium.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BListDropDownDisplay extends BWidget
{
  public static final Type TYPE = Sys.loadType(BListDropDownDisplay.class);
  public Type getType() { return TYPE; }
}
