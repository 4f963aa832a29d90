// Stand-in for Niagara's javax.baja.license.Feature: a licensed feature of a vendor. The licence
// manager here grants none, so no Feature is ever handed out.
package javax.baja.license;

public class Feature
{
  public Feature(String vendor, String name) { this.vendor = vendor; this.name = name; }

  /** The feature's boolean attribute, or def when it has none */
  public boolean getb(String attr, boolean def)
  {
    String v = attrs.getProperty(attr);
    return v == null ? def : Boolean.parseBoolean(v);
  }

  public String toString() { return vendor + ":" + name; }

  private final String vendor;
  private final String name;
  private final java.util.Properties attrs = new java.util.Properties();
}
