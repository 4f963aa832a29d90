// Stand-in for Niagara's javax.baja.nav.BINavNode: a node of the navigation tree.
package javax.baja.nav;

import javax.baja.naming.BOrd;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BINavNode extends BInterface
{
  public String getNavName();
  public BOrd getNavOrd();
  public BINavNode getNavParent();
  public BINavNode[] getNavChildren();

  public static final Type TYPE = Sys.loadType(BINavNode.class);
}
