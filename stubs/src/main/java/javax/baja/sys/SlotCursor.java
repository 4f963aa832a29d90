// Stand-in for Niagara's javax.baja.sys.SlotCursor: walks the slots of a complex.
package javax.baja.sys;

import java.util.List;

public class SlotCursor
{
  SlotCursor(BComplex owner, List<? extends Slot> slots)
  {
    this.owner = owner;
    this.slots = slots;
  }

  public boolean next()
  {
    return ++index < slots.size();
  }

  /** Move to the next property whose value is an instance of c */
  public boolean next(Class c)
  {
    while (next())
      if (slot() instanceof Property && c.isInstance(get())) return true;
    return false;
  }

  public Slot slot() { return slots.get(index); }
  public Property property() { return (Property)slot(); }
  public BValue get() { return owner.get(property()); }

  private final BComplex owner;
  private final List<? extends Slot> slots;
  private int index = -1;
}
