// Stand-in for Niagara's javax.baja.sys.BObject: the root of the Baja object model.
package javax.baja.sys;

import javax.baja.agent.AgentList;

public abstract class BObject
{
  public abstract Type getType();

  /** Hands off to toString(Context) where a subclass gives one */
  public String toString()
  {
    try
    {
      if (getClass().getMethod("toString", Context.class).getDeclaringClass() != BObject.class) return toString(null);
    }
    catch (NoSuchMethodException e) { }
    return super.toString();
  }

  public String toString(Context cx) { return toString(); }

  /** The agents (views) the registry puts on this object's type and its supertypes */
  public AgentList getAgents(Context cx)
  {
    return Sys.registry().agentsOn(getType());
  }

  public BIcon getIcon() { return BIcon.std("object.png"); }

  public boolean isComponent() { return false; }
  /** The framework's back door: nothing here answers it */
  public Object fw(int id, Object a, Object b, Object c, Object d) { return null; }
  public Object fw(int id) { return fw(id, null, null, null, null); }

  public boolean isSimple() { return this instanceof BSimple; }
  public BSimple asSimple() { return (BSimple)this; }
  public boolean isComplex() { return this instanceof BComplex; }
  public BComplex asComplex() { return (BComplex)this; }

  public BComponent asComponent() { return (BComponent)this; }
}
