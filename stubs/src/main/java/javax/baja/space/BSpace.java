// Stand-in for Niagara's javax.baja.space.BSpace: a named space of objects in a host.
package javax.baja.space;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;
import javax.baja.util.LexiconText;

/**
 * The constructor ignores the LexiconText argument; in Niagara the space takes its display name
 * from that lexicon text.
 */
public abstract class BSpace extends BObject implements BINavNode
{
  public BSpace(String name, LexiconText lexText)
  {
    this.name = name;
  }

  public String getSpaceName() { return name; }
  public BHost getHost() { return null; }
  public BISession getSession() { return null; }
  public BOrd getOrdInHost() { return BOrd.make(name + ":"); }
  public BOrd getOrdInSession() { return getOrdInHost(); }
  public BOrd getAbsoluteOrd() { return getOrdInHost(); }

  public String getNavName() { return name; }
  public BOrd getNavOrd() { return getOrdInSession(); }
  public BINavNode getNavParent() { return null; }
  public BINavNode[] getNavChildren() { return new BINavNode[0]; }

  private final String name;
}
