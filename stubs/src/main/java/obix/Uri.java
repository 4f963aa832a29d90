// Stand-in for the oBIX toolkit's obix.Uri: a URI value (kept as text).
package obix;

public class Uri extends Obj
{
  public Uri(String val) { super(null); this.val = val; }

  public String getStr() { return val; }
  public int getBinCode() { return 24; }
  public String getElement() { return "uri"; }
  public String toDisplayString() { return val; }

  private final String val;
}
