// Stand-in for the oBIX toolkit's obix.Real: a floating point value.
package obix;

public class Real extends Obj
{
  public Real(double val) { super(null); this.val = val; }

  public double get() { return val; }
  public double getReal() { return val; }
  public int getBinCode() { return 16; }
  public String getElement() { return "real"; }
  public String toDisplayString() { return String.valueOf(val); }

  private final double val;
}
