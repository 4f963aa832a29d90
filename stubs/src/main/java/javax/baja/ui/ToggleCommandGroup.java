// Stand-in for Niagara's javax.baja.ui.ToggleCommandGroup: toggle commands of which one at most
// is selected.
package javax.baja.ui;

import java.util.ArrayList;

public class ToggleCommandGroup
{
  public void add(ToggleCommand c)
  {
    list.add(c);
    c.group = this;
  }

  void selected(ToggleCommand c)
  {
    for (ToggleCommand o : list) if (o != c) o.setSelected(false);
  }

  private final ArrayList<ToggleCommand> list = new ArrayList<>();
}
