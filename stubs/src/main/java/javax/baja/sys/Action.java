// Stand-in for Niagara's javax.baja.sys.Action: a slot that runs do<Name>() on invoke.
package javax.baja.sys;

public class Action extends Slot
{
  Action(int flags, BValue paramDefault, BFacets facets, Class declaringClass)
  {
    super(flags, facets, declaringClass);
    this.paramDefault = paramDefault;
  }

  public BValue getParameterDefault() { return paramDefault; }

  public Type getParameterType() { return paramDefault == null ? null : paramDefault.getType(); }

  final BValue paramDefault;
}
