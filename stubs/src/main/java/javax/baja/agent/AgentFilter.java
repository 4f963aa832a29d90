// Stand-in for Niagara's javax.baja.agent.AgentFilter: picks agents from an agent list.
package javax.baja.agent;

import javax.baja.sys.Type;

public abstract class AgentFilter
{
  public abstract boolean include(AgentInfo agent);

  /** Agents whose type is the type or a subtype of it */
  public static AgentFilter is(Type type)
  {
    return new AgentFilter()
    {
      public boolean include(AgentInfo a)
      {
        try { return a.getAgentType().getType().is(type); }
        catch (RuntimeException e) { return false; }
      }
    };
  }

  public static AgentFilter not(AgentFilter f)
  {
    return new AgentFilter() { public boolean include(AgentInfo a) { return !f.include(a); } };
  }
}
