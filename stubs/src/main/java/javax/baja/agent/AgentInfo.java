// Stand-in for Niagara's javax.baja.agent.AgentInfo: one agent (view) on a type.
package javax.baja.agent;

import javax.baja.registry.TypeInfo;

public class AgentInfo
{
  public AgentInfo(TypeInfo agentType) { this.agentType = agentType; }

  public String getAgentId() { return agentType.getTypeSpec(); }

  public TypeInfo getAgentType() { return agentType; }

  public javax.baja.sys.BObject getInstance() { return agentType.getInstance(); }

  public String toString() { return getAgentId(); }

  private final TypeInfo agentType;
}
