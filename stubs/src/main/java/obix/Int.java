// Stand-in for the oBIX toolkit's obix.Int: an integer value.
package obix;

public class Int extends Obj
{
  public Int(long val) { super(null); this.val = val; }

  public long get() { return val; }
  public long getInt() { return val; }
  public int getBinCode() { return 12; }
  public String getElement() { return "int"; }
  public String toDisplayString() { return String.valueOf(val); }

  private final long val;
}
