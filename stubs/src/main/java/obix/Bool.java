// Stand-in for the oBIX toolkit's obix.Bool: a bool value.
package obix;

public class Bool extends Obj
{
  public Bool(boolean val) { super(null); this.val = val; }

  public boolean get() { return val; }
  public boolean getBool() { return val; }
  public int getBinCode() { return 8; }
  public String getElement() { return "bool"; }
  public String toDisplayString() { return String.valueOf(val); }

  private final boolean val;
}
