// Stand-in for Niagara's javax.baja.workbench.component.table.ComponentTableSubject: the components
// a popup menu of a component table acts on, and the one under the mouse (the active one).
package javax.baja.workbench.component.table;

import javax.baja.sys.BComponent;

public class ComponentTableSubject
{
  public ComponentTableSubject(BComponent[] components, BComponent active)
  {
    this.components = components;
    this.active = active;
  }

  public int size() { return components.length; }
  public BComponent get(int i) { return components[i]; }
  public BComponent getActive() { return active; }

  private final BComponent[] components;
  private final BComponent active;
}
