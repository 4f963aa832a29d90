// Stand-in for Niagara's javax.baja.sys.BComponentEvent: what happened to a subscribed component.
package javax.baja.sys;

public class BComponentEvent extends BObject
{
  public static final int PROPERTY_CHANGED = 0;
  public static final int PROPERTY_ADDED = 1;
  public static final int PROPERTY_REMOVED = 2;
  /**
   * The stub leaves ids 3 and 4 unassigned and has no ids above 5. Niagara uses 3 and 4 for a
   * renamed property and reordered properties, and defines further ids such as flags changed.
   */
  public static final int TOPIC_FIRED = 5;

  public BComponentEvent(int id, BComponent source, Slot slot, BValue value, Context cx)
  {
    this.id = id;
    this.source = source;
    this.slot = slot;
    this.value = value;
    this.cx = cx;
  }

  public int getId() { return id; }
  public BComponent getSourceComponent() { return source; }
  public Slot getSlot() { return slot; }
  public String getSlotName() { return slot.getName(); }
  public BValue getValue() { return value; }
  public Context getContext() { return cx; }

  public static final Type TYPE = Sys.loadType(BComponentEvent.class);
  public Type getType() { return TYPE; }

  private final int id;
  private final BComponent source;
  private final Slot slot;
  private final BValue value;
  private final Context cx;
}
