// Stand-in for Niagara's com.tridium.workbench.shell.BNiagaraWbShell: the standard Workbench shell,
// here headless and never an applet.
package com.tridium.workbench.shell;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbShell;

public class BNiagaraWbShell extends BWbShell
{
  public boolean isApplet() { return false; }

  /** The shell's edit commands */
  public final WbCommands commands = new WbCommands(this);

  public static final Type TYPE = Sys.loadType(BNiagaraWbShell.class);
  public Type getType() { return TYPE; }
}
