// Stand-in for Niagara's javax.baja.ui.pane.BTabbedPane: panes under tabs, one of them shown.
package javax.baja.ui.pane;

import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BTabbedPane extends BPane
{
  /**
   * This stub drops label and icon, which Niagara shows on the tab.
   */
  public void addPane(String label, BImage icon, BWidget pane)
  {
    add(null, pane);
    if (selected == null) selected = pane;
  }

  public void selectPane(BWidget pane) { selected = pane; }
  public BWidget getSelectedPane() { return selected; }

  public static final Type TYPE = Sys.loadType(BTabbedPane.class);
  public Type getType() { return TYPE; }

  private BWidget selected;
}
