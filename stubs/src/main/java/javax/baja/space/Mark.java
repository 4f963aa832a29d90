// Stand-in for Niagara's javax.baja.space.Mark: a set of values marked for a transfer such as delete.
package javax.baja.space;

import javax.baja.sys.BObject;

public class Mark
{
  public Mark(BObject[] values) { this.values = values; }

  public int size() { return values.length; }
  public BObject getValue(int i) { return values[i]; }

  private final BObject[] values;
}
