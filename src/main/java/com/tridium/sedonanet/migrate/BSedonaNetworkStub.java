package com.tridium.sedonanet.migrate;

import com.tridium.sedonanet.driver.BSedonaCommConfig;
import com.tridium.sedonanet.driver.point.BSedonaPollScheduler;
import com.tridium.sedonanet.driver.point.BSedonaTuningPolicyMap;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Action;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*-
class BSedonaNetworkStub
  extends BDeviceNetwork
{
  property tuningPolicies: BSedonaTuningPolicyMap
    default { val=new BSedonaTuningPolicyMap() }
  property pollScheduler: BSedonaPollScheduler
    default { val=new BSedonaPollScheduler() }
  property commConfig: BSedonaCommConfig
    default { val=new BSedonaCommConfig() }
  property linkDebug: boolean
    default { val=false }

  action rebuildAddressMap
    flags { hidden, async }
    
  action manifestManagement(mode: baja::String)
    flags { hidden }
    default { val=BString.DEFAULT }
}
*/
public class BSedonaNetworkStub
  extends BDeviceNetwork
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  ////////////////////////////////////////////////////////////////
  // Property "tuningPolicies"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code tuningPolicies} property.
   * @see #getTuningPolicies
   * @see #setTuningPolicies
   */
  public static final Property tuningPolicies = newProperty(0, new BSedonaTuningPolicyMap(), null);
  
  /**
   * Get the {@code tuningPolicies} property.
   * @see #tuningPolicies
   */
  public BSedonaTuningPolicyMap getTuningPolicies() { return (BSedonaTuningPolicyMap)get(tuningPolicies); }
  
  /**
   * Set the {@code tuningPolicies} property.
   * @see #tuningPolicies
   */
  public void setTuningPolicies(BSedonaTuningPolicyMap v) { set(tuningPolicies, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "pollScheduler"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code pollScheduler} property.
   * @see #getPollScheduler
   * @see #setPollScheduler
   */
  public static final Property pollScheduler = newProperty(0, new BSedonaPollScheduler(), null);
  
  /**
   * Get the {@code pollScheduler} property.
   * @see #pollScheduler
   */
  public BSedonaPollScheduler getPollScheduler() { return (BSedonaPollScheduler)get(pollScheduler); }
  
  /**
   * Set the {@code pollScheduler} property.
   * @see #pollScheduler
   */
  public void setPollScheduler(BSedonaPollScheduler v) { set(pollScheduler, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "commConfig"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code commConfig} property.
   * @see #getCommConfig
   * @see #setCommConfig
   */
  public static final Property commConfig = newProperty(0, new BSedonaCommConfig(), null);
  
  /**
   * Get the {@code commConfig} property.
   * @see #commConfig
   */
  public BSedonaCommConfig getCommConfig() { return (BSedonaCommConfig)get(commConfig); }
  
  /**
   * Set the {@code commConfig} property.
   * @see #commConfig
   */
  public void setCommConfig(BSedonaCommConfig v) { set(commConfig, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "linkDebug"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code linkDebug} property.
   * @see #getLinkDebug
   * @see #setLinkDebug
   */
  public static final Property linkDebug = newProperty(0, false, null);
  
  /**
   * Get the {@code linkDebug} property.
   * @see #linkDebug
   */
  public boolean getLinkDebug() { return getBoolean(linkDebug); }
  
  /**
   * Set the {@code linkDebug} property.
   * @see #linkDebug
   */
  public void setLinkDebug(boolean v) { setBoolean(linkDebug, v, null); }

  ////////////////////////////////////////////////////////////////
  // Action "rebuildAddressMap"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code rebuildAddressMap} action.
   * @see #rebuildAddressMap()
   */
  public static final Action rebuildAddressMap = newAction(20, null);
  
  /**
   * Invoke the {@code rebuildAddressMap} action.
   * @see #rebuildAddressMap
   */
  public void rebuildAddressMap() { invoke(rebuildAddressMap, null, null); }
  
  /**
   * Override this method to handle the {@code rebuildAddressMap} action.
   * @see #rebuildAddressMap
   */
  public void doRebuildAddressMap() { throw new UnsupportedOperationException("Stub"); }

  ////////////////////////////////////////////////////////////////
  // Action "manifestManagement"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code manifestManagement} action.
   * @see #manifestManagement(BString parameter)
   */
  public static final Action manifestManagement = newAction(4, BString.DEFAULT, null);
  
  /**
   * Invoke the {@code manifestManagement} action.
   * @see #manifestManagement
   */
  public BString manifestManagement(BString parameter) { return (BString)invoke(manifestManagement, parameter, null); }
  
  /**
   * Override this method to handle the {@code manifestManagement} action.
   * @see #manifestManagement
   */
  public BString doManifestManagement(BString parameter) { throw new UnsupportedOperationException("Stub"); }

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  /**
   * This stub declares the same slots as the Sedona network, but both action handlers throw
   * UnsupportedOperationException, so invoking rebuildAddressMap or manifestManagement on it
   * always fails.
   */
  public static final Type TYPE = Sys.loadType(BSedonaNetworkStub.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

@Override
public Type getDeviceType() { return null; }
/**
 * Both getDeviceType and getDeviceFolderType return null, so this stub names no device or
 * device-folder type.
 */
@Override
public Type getDeviceFolderType() { return null; }

}
