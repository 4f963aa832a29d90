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

  public RefreshCommand getRefreshCommand() { return new RefreshCommand(); }

  /** Refresh: each component view in the window loads its value again */
  public class RefreshCommand extends javax.baja.ui.Command
  {
    RefreshCommand() { super(BWbShell.this, "Refresh"); }

    public javax.baja.ui.CommandArtifact invoke()
    {
      for (Object kid : getChildren(javax.baja.workbench.view.BWbComponentView.class))
      {
        javax.baja.workbench.view.BWbComponentView v = (javax.baja.workbench.view.BWbComponentView)kid;
        v.loadValue(v.getCurrentValue());
      }
      return null;
    }
  }

  /** The view the shell shows: its first child view */
  public javax.baja.workbench.view.BWbView getActiveView()
  {
    Object[] views = getChildren(javax.baja.workbench.view.BWbView.class);
    return views.length == 0 ? null : (javax.baja.workbench.view.BWbView)views[0];
  }

  /** Save: saves the active view */
  public javax.baja.ui.Command getSaveCommand() { return save; }

  private final javax.baja.ui.Command save = new javax.baja.ui.Command(this, "Save")
  {
    public javax.baja.ui.CommandArtifact doInvoke() throws Exception
    {
      if (getActiveView() != null) getActiveView().save();
      return null;
    }
  };

  /** The ord last hyperlinked to */
  public BOrd getActiveOrd() { return activeOrd; }

  public static final Type TYPE = Sys.loadType(BWbShell.class);
  public Type getType() { return TYPE; }

  private BOrd activeOrd;
}
