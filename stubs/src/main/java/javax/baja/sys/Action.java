// Stand-in for Niagara's javax.baja.sys.Action: a slot that runs do<Name>() on invoke.
package javax.baja.sys;

public class Action extends Slot
{
  Action(int flags, BValue paramDefault, BFacets facets, Class declaringClass)
  {
    super(flags, facets, declaringClass);
    this.paramDefault = paramDefault;
  }

  /** A dynamic action, run by its BAction */
  Action(String name, int flags, BAction impl, BFacets facets)
  {
    this(flags, null, facets, null);
    this.name = name;
    this.impl = impl;
  }

  public BValue getParameterDefault() { return impl != null ? impl.getParameterDefault() : paramDefault; }

  public Type getParameterType() { return impl != null ? impl.getParameterType() : paramDefault == null ? null : paramDefault.getType(); }

  final BValue paramDefault;
  BAction impl;
}
