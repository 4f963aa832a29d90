// Stand-in for Niagara's javax.baja.agent.AgentList: the ordered agents of an object.
package javax.baja.agent;

import java.util.ArrayList;

public class AgentList
{
  public int size() { return list.size(); }
  public AgentInfo get(int i) { return list.get(i); }
  public void add(AgentInfo a) { list.add(a); }

  /** Move the agent with this id to the front */
  public void toTop(String agentId)
  {
    for (int i=0; i<list.size(); i++)
      if (list.get(i).getAgentId().equals(agentId)) list.add(0, list.remove(i));
  }

  private final ArrayList<AgentInfo> list = new ArrayList<>();
}
