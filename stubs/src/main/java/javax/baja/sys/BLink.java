// Stand-in for Niagara's javax.baja.sys.BLink: added to a component, it links a topic of the
// source component (named by its ord) to an action of that component while both run.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public class BLink extends BComponent
{
  public static final Property sourceOrd = newProperty(0, BOrd.NULL, null);
  public static final Property sourceSlotName = newProperty(0, "", null);
  public static final Property targetSlotName = newProperty(0, "", null);
  public static final Property enabled = newProperty(0, true, null);

  public BLink() { }

  public BLink(BOrd source, String sourceSlot, String targetSlot, boolean enabled)
  {
    set(sourceOrd, source);
    setString(sourceSlotName, sourceSlot);
    setString(targetSlotName, targetSlot);
    setBoolean(BLink.enabled, enabled);
  }

  public void started()
  {
    if (!getBoolean(enabled)) return;
    BComponent source = (BComponent)((BOrd)get(sourceOrd)).get(this);
    getParentComponent().link(source, getString(sourceSlotName), getString(targetSlotName), this);
  }

  public void stopped() { unlink(this); }

  public static final Type TYPE = Sys.loadType(BLink.class);
  public Type getType() { return TYPE; }
}
