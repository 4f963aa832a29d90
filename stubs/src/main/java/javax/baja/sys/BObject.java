// Stand-in for Niagara's javax.baja.sys.BObject: the root of the Baja object model.
package javax.baja.sys;

import javax.baja.agent.AgentList;

public abstract class BObject
{
  public abstract Type getType();

  public String toString(Context cx) { return toString(); }

  /** The agents (views) the registry puts on this object's type and its supertypes */
  public AgentList getAgents(Context cx)
  {
    return Sys.registry().agentsOn(getType());
  }

  public BIcon getIcon() { return BIcon.std("object.png"); }

  public boolean isComponent() { return false; }

  public BComponent asComponent() { return (BComponent)this; }
}
