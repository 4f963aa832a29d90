// Stand-in for Niagara's javax.baja.license.FeatureNotLicensedException: a feature the licence does not grant.
package javax.baja.license;

import javax.baja.sys.BajaRuntimeException;

public class FeatureNotLicensedException extends BajaRuntimeException
{
  public FeatureNotLicensedException(String msg) { super(msg); }
}
