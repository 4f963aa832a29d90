// Stand-in for Niagara's javax.baja.sys.BAction: a value that, added to a component, is a dynamic action.
package javax.baja.sys;

public abstract class BAction extends BStruct
{
  public Type getParameterType() { return null; }
  public Type getReturnType() { return null; }
  public BValue getParameterDefault() { return null; }

  /** Run the action on its target */
  public abstract BValue invoke(BComponent target, BValue arg);
}
