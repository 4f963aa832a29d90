package com.tridium.sedonanet.driver.point;

import com.tridium.sedonanet.driver.BSedonaBaseNetwork;
import com.tridium.sedonanet.driver.BSedonaNetwork;

import javax.baja.driver.point.BTuningPolicy;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.TypeNotFoundException;

/**
 * BTuningPolicy is the grouping of settings that match
 * a poll frequency to a point. A chain of tuning policy groups
 * can be configured as children of a BTuningPolicyMap.
 * 
 */
public class BSedonaTuningPolicy
  extends BTuningPolicy
{
    /*-
    class BSedonaTuningPolicy
    {
      property writeOnStart: boolean
         default { val=false }
      property writeOnEnabled: boolean
         default { val=false }
      property pollFrequency: BPollFrequency
         default { val="normal" }
      property commType: BSedonaPointComm
         default { val=soxEvent }
    }
    -*/
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Property "writeOnStart"
    ////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code writeOnStart} property.
     */
    public static final Property writeOnStart = newProperty(0, false);

    ////////////////////////////////////////////////////////////////
    // Property "writeOnEnabled"
    ////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code writeOnEnabled} property.
     */
    public static final Property writeOnEnabled = newProperty(0, false);

    ////////////////////////////////////////////////////////////////
    // Property "pollFrequency"
    ////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code pollFrequency} property.
     * @see #getPollFrequency
     * @see #setPollFrequency
     */
    public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);
    
    /**
     * Get the {@code pollFrequency} property.
     * @see #pollFrequency
     */
    public BPollFrequency getPollFrequency() { return (BPollFrequency)get(pollFrequency); }
    
    /**
     * Set the {@code pollFrequency} property.
     * @see #pollFrequency
     */
    public void setPollFrequency(BPollFrequency v) { set(pollFrequency, v, null); }

    ////////////////////////////////////////////////////////////////
    // Property "commType"
    ////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code commType} property.
     * @see #getCommType
     * @see #setCommType
     */
    public static final Property commType = newProperty(0, BSedonaPointComm.soxEvent, null);
    
    /**
     * Get the {@code commType} property.
     * @see #commType
     */
    public BSedonaPointComm getCommType() { return (BSedonaPointComm)get(commType); }
    
    /**
     * Set the {@code commType} property.
     * @see #commType
     */
    public void setCommType(BSedonaPointComm v) { set(commType, v, null); }

    //////////////////////////////////////////////////////////////////
    // Type
    //////////////////////////////////////////////////////////////////
    
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BSedonaTuningPolicy.class);

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

/////////////////////////////////////////////////////////////////
// Constructors
/////////////////////////////////////////////////////////////////

  public BSedonaTuningPolicy() 
  {
  }

  /**
   * Used for the built-in policies: the comm type is fixed and shown read-only. Policies made with
   * the no-arg constructor or by makeChopan keep commType editable.
   */
  public BSedonaTuningPolicy(BSedonaPointComm pointCom)
  {
    setCommType(pointCom);
    setFlags(commType, Flags.READONLY);
  }

/////////////////////////////////////////////////////////////////
// BComponent
/////////////////////////////////////////////////////////////////

  public boolean isParentLegal(BComponent comp)
  {
    // changed() casts the parent to BSedonaTuningPolicyMap, so this restriction is what keeps that
    // cast valid.
    return comp instanceof BSedonaTuningPolicyMap;
  }

/////////////////////////////////////////////////////////////////
// BObject
/////////////////////////////////////////////////////////////////

  /**
   * When the policy is started remove the outdated pointComm property
   */
  public void started() throws Exception {
        super.started();

        // if we have the old "pointComm" property remove it and set commType
        Property pointComm = this.getProperty("pointComm");
        // Older saved policies carry a "pointComm" enum slot instead of commType. Its ordinal is
        // copied into commType and the slot is removed, so this runs at most once per stored
        // policy.
        if(pointComm != null){
          setCommType(BSedonaPointComm.make(((BEnum)get(pointComm)).getOrdinal()));
          remove(pointComm);
        }
    }

  public void changed(Property property, Context cx)
  {
    super.changed(property, cx);

    // No network notification while not running, for example while the station is decoding or
    // before the policy is mounted under a map.
    if (!isRunning()) return;
    
    // The parent is assumed to be a map whose network is a BSedonaBaseNetwork; the network gets
    // every property change, including writeOnStart, writeOnEnabled, pollFrequency and commType.
    BSedonaTuningPolicyMap map = (BSedonaTuningPolicyMap)getParent();
    BSedonaBaseNetwork network = (BSedonaBaseNetwork)map.getNetwork();
    network.tuningChanged(this, cx);
  }

  /** 
   * If the tuning policy is under a sedonanet network use the
   * sedonanet comm type field editor for the commType slot
   */
  public BFacets getSlotFacets(Slot slot){
          BFacets facets = super.getSlotFacets(slot);
          // The custom editor is added only when the grandparent is exactly a BSedonaNetwork type
          // or subtype. Anywhere else the inherited facets come back unchanged.
          if ( slot == commType ){
                  try{
                          if ( getParent() != null && getParent().getParent() != null && getParent().getParent().getType().is(BSedonaNetwork.TYPE))
                                  facets = BFacets.make(facets, BFacets.make(BFacets.FIELD_EDITOR, "sedonanet:CommTypeFE"));
                  }catch(TypeNotFoundException e)
                  {
                          //this can't happen since we have a link to BSedonaNetwork in our code
                  }
          }
          
          return facets;
  }
  
  /**
   * The three is* checks compare ordinals only. A commType whose ordinal matches none of these
   * constants makes all three return false.
   */
  public boolean isSoxEvent()
  {
    boolean isSoxEvent = false;
    if(getCommType().getOrdinal() == BSedonaPointComm.SOX_EVENT)
      isSoxEvent = true;

    return isSoxEvent;
  }

  public boolean isChopan()
  {
    boolean isChopan = false;
    if(getCommType().getOrdinal() == BSedonaPointComm.CHOPAN)
      isChopan = true;

    return isChopan;
  }
  
  public boolean isSoxPolled()
  {
    boolean isSoxPolled = false;
    if(getCommType().getOrdinal() == BSedonaPointComm.SOX_POLLED)
      isSoxPolled = true;

    return isSoxPolled;
  }

  /**
   * This method is really designed to create the default chopan
   * tuning policy.
   */
  public static BSedonaTuningPolicy makeChopan()
  {
    // This differs from the BSedonaPointComm constructor because no READONLY flag is set here, so
    // the chopan comm type can still be edited.
    BSedonaTuningPolicy tuning = new BSedonaTuningPolicy();
    tuning.setCommType(BSedonaPointComm.chopan);
    
    return tuning;
  }
}
