package com.tridium.sedonanet.driver.point;

import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTuningPolicyMap is the tree of container points which
 * contain tuning policies.  Consider it like a look up
 * table of local values to a poll frequency.
 * 
 */
public class BSedonaTuningPolicyMap
  extends BTuningPolicyMap
{
    /*-
    class BSedonaTuningPolicyMap
    {
      property defaultPolicy: BSedonaTuningPolicy 
        default { val=new BSedonaTuningPolicy() }
      property soxPolled: BSedonaTuningPolicy
        default { val=new BSedonaTuningPolicy(BSedonaPointComm.soxPolled) }
      property soxEvent: BSedonaTuningPolicy
        default { val=new BSedonaTuningPolicy(BSedonaPointComm.soxEvent) }
    }
    -*/
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Property "defaultPolicy"
    ////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code defaultPolicy} property.
     */
    public static final Property defaultPolicy = newProperty(0, new BSedonaTuningPolicy());

    ////////////////////////////////////////////////////////////////
    // Property "soxPolled"
    ////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code soxPolled} property.
     * @see #getSoxPolled
     * @see #setSoxPolled
     */
    public static final Property soxPolled = newProperty(0, new BSedonaTuningPolicy(BSedonaPointComm.soxPolled), null);
    
    /**
     * Get the {@code soxPolled} property.
     * @see #soxPolled
     */
    public BSedonaTuningPolicy getSoxPolled() { return (BSedonaTuningPolicy)get(soxPolled); }
    
    /**
     * Set the {@code soxPolled} property.
     * @see #soxPolled
     */
    public void setSoxPolled(BSedonaTuningPolicy v) { set(soxPolled, v, null); }

    ////////////////////////////////////////////////////////////////
    // Property "soxEvent"
    ////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code soxEvent} property.
     * @see #getSoxEvent
     * @see #setSoxEvent
     */
    public static final Property soxEvent = newProperty(0, new BSedonaTuningPolicy(BSedonaPointComm.soxEvent), null);
    
    /**
     * Get the {@code soxEvent} property.
     * @see #soxEvent
     */
    public BSedonaTuningPolicy getSoxEvent() { return (BSedonaTuningPolicy)get(soxEvent); }
    
    /**
     * Set the {@code soxEvent} property.
     * @see #soxEvent
     */
    public void setSoxEvent(BSedonaTuningPolicy v) { set(soxEvent, v, null); }

    //////////////////////////////////////////////////////////////////
    // Type
    //////////////////////////////////////////////////////////////////
    
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BSedonaTuningPolicyMap.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    
    /////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////
    
    public BSedonaTuningPolicyMap()
    {
    }
    
    /**
     * The given policy becomes the defaultPolicy slot. The soxPolled and soxEvent policies keep
     * their declared defaults.
     */
    public BSedonaTuningPolicyMap(BSedonaTuningPolicy policy)
    {
      setDefaultPolicy(policy);
    }

    /////////////////////////////////////////////////////////////////
    // BComponent Overrides
    /////////////////////////////////////////////////////////////////

    public boolean isChildLegal(BComponent comp)
    {
      // This is the counterpart of BSedonaTuningPolicy.isParentLegal: the map holds only Sedona
      // tuning policies.
      return comp instanceof BSedonaTuningPolicy;
    }

  /**
   * Called when the map is started; forces the fixed comm type
   * of the built-in policies.
   */
  public void started() throws Exception {

    // The fixed comm types are re-applied on every start because stored or migrated values can
    // differ from the constructor defaults. Without this, a loaded soxPolled policy could end up
    // with another comm type or an editable slot.
    super.started();

    // the built-in policies always keep their own comm type, read-only
    getSoxPolled().setCommType(BSedonaPointComm.soxPolled);
    getSoxPolled().setFlags(BSedonaTuningPolicy.commType, Flags.READONLY);

    getSoxEvent().setCommType(BSedonaPointComm.soxEvent);
    getSoxEvent().setFlags(BSedonaTuningPolicy.commType, Flags.READONLY);
  }
 
}
