// Stand-in for Niagara's javax.baja.driver.ping.BPingMonitor: how often a network pings its devices.
package javax.baja.driver.ping;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Only two properties here; Niagara's ping monitor also holds alarm settings for failed pings.
 */
public class BPingMonitor extends BComponent
{
  public static final Property pingEnabled = newProperty(0, BBoolean.TRUE, null);
  public boolean getPingEnabled() { return getBoolean(pingEnabled); }

  public static final Property pingFrequency = newProperty(0, BRelTime.makeMinutes(5), null);
  public BRelTime getPingFrequency() { return (BRelTime)get(pingFrequency); }

  public static final Type TYPE = Sys.loadType(BPingMonitor.class);
  public Type getType() { return TYPE; }
}
