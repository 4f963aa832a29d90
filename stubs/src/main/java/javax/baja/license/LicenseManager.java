// Stand-in for Niagara's javax.baja.license.LicenseManager: this host holds no licence, so every
// feature is refused.
package javax.baja.license;

public class LicenseManager
{
  public LicenseManager() { }

  /** Always throws: no licence is installed, and none can be */
  public Feature getFeature(String vendor, String name)
    throws FeatureNotLicensedException
  {
    throw new FeatureNotLicensedException(vendor + ":" + name + " (no licence installed)");
  }
}
