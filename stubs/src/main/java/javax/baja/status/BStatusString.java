// Stand-in for Niagara's javax.baja.status.BStatusString: a string with its status.
package javax.baja.status;

import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusString extends BStatusValue
{
  public static final Property value = newProperty(0, BString.make(""), null);
  public String getValue() { return getString(value); }
  public void setValue(String v) { setString(value, v); }

  public BStatusString() { }
  public BStatusString(String v) { setValue(v); }
  public BStatusString(String v, BStatus s) { setValue(v); setStatus(s); }

  public static final Type TYPE = Sys.loadType(BStatusString.class);
  public Type getType() { return TYPE; }
}
