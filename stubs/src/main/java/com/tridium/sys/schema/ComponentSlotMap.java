// Stand-in for Niagara's com.tridium.sys.schema.ComponentSlotMap: the slot store of one component, as
// its fw(1) gives it; here it holds whether the broker's properties are loaded and can drop every
// subscription of the component (the component model hands it the way to do so).
package com.tridium.sys.schema;

import javax.baja.sys.BComponent;

public class ComponentSlotMap
{
  public ComponentSlotMap(BComponent component, Runnable unsubscribeAll)
  {
    this.component = component;
    this.unsubscribeAll = unsubscribeAll;
  }

  /** End every subscription of the component */
  public void unsubscribeAll() { if (component.isSubscribed()) unsubscribeAll.run(); }

  public boolean isBrokerPropsLoaded() { return brokerPropsLoaded; }
  public void setBrokerPropsLoaded(boolean loaded) { brokerPropsLoaded = loaded; }

  private final BComponent component;
  private final Runnable unsubscribeAll;
  private volatile boolean brokerPropsLoaded;
}
