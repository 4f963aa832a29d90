// Stand-in for Niagara's javax.baja.sys.Topic: a slot that fires events to linked actions.
package javax.baja.sys;

public class Topic extends Slot
{
  Topic(int flags, BValue eventType, BFacets facets, Class declaringClass)
  {
    super(flags, facets, declaringClass);
    this.eventType = eventType;
  }

  public Type getEventType() { return eventType == null ? null : eventType.getType(); }

  final BValue eventType;
}
