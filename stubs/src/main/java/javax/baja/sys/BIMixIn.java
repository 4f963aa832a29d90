// Stand-in for Niagara's javax.baja.sys.BIMixIn: the marker of a component that the component space
// adds to the components its registry entry names (an agent on their type) once the mix-in is enabled.
package javax.baja.sys;

public interface BIMixIn extends BInterface
{
  /** The mix-in's name as its parent shows it */
  public String getDisplayNameInParent(Context cx);

  public static final Type TYPE = Sys.loadType(BIMixIn.class);
}
