// Stand-in for Niagara's javax.baja.agent.AgentList: the ordered agents of an object.
package javax.baja.agent;

import java.util.ArrayList;

public class AgentList
{
  public int size() { return list.size(); }
  public AgentInfo get(int i) { return list.get(i); }
  public void add(AgentInfo a) { list.add(a); }
  public AgentInfo[] list() { return list.toArray(new AgentInfo[0]); }

  public void remove(AgentInfo a) { list.remove(a); }
  public void remove(int i) { list.remove(i); }

  public void toBottom(AgentInfo a)
  {
    if (list.remove(a)) list.add(a);
  }

  /** The agents the filter includes, in order */
  public AgentList filter(AgentFilter f)
  {
    AgentList r = new AgentList();
    for (AgentInfo a : list) if (f.include(a)) r.add(a);
    return r;
  }

  /** Move the agent with this id to the front */
  public void toTop(String agentId)
  {
    for (int i=0; i<list.size(); i++)
      if (list.get(i).getAgentId().equals(agentId)) list.add(0, list.remove(i));
  }

  private final ArrayList<AgentInfo> list = new ArrayList<>();
}
