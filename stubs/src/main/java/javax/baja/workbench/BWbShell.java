// Stand-in for Niagara's javax.baja.workbench.BWbShell: the Workbench window. Headless: a hyperlink
// makes its ord the active one; nothing is shown.
package javax.baja.workbench;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.HyperlinkInfo;

public abstract class BWbShell extends BWidget
{
  /** Go to the hyperlink's ord */
  public void hyperlink(HyperlinkInfo info) { activeOrd = info.ord; }

  /** The ord last hyperlinked to */
  public BOrd getActiveOrd() { return activeOrd; }

  public static final Type TYPE = Sys.loadType(BWbShell.class);
  public Type getType() { return TYPE; }

  private BOrd activeOrd;
}
