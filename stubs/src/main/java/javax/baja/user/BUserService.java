// Stand-in for Niagara's javax.baja.user.BUserService: the station's users, as child BUsers by name.
package javax.baja.user;

import javax.baja.license.Feature;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUserService extends BComponent implements BIService
{
  /** The user of that name, or null */
  public BUser getUser(String name)
  {
    BValue v = get(name);
    return v instanceof BUser ? (BUser)v : null;
  }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }
  public void serviceStarted() { }
  public void serviceStopped() { }

  /** A core service: no licence feature needed */
  public Feature getLicenseFeature() { return null; }

  public static final Type TYPE = Sys.loadType(BUserService.class);
  public Type getType() { return TYPE; }
}
