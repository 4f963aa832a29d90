// Stand-in for the oBIX toolkit's obix.Str: a text value, maybe named.
package obix;

public class Str extends Obj
{
  public Str(String val) { this(null, val); }
  public Str(String name, String val) { super(name); this.val = val; }

  public String get() { return val; }
  public String getStr() { return val; }
  public int getBinCode() { return 20; }
  public String getElement() { return "str"; }
  public String toDisplayString() { return val; }

  private final String val;
}
