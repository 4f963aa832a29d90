// Stand-in for Niagara's javax.baja.sys.BSimple: an immutable value; copies are the value itself.
package javax.baja.sys;

public abstract class BSimple extends BValue
{
  public BValue newCopy(boolean exact) { return this; }

  /**
   * Niagara leaves this abstract; this stub falls back to toString().
   */
  public String encodeToString() { return toString(); }

  /** The value that encodeToString gave s; each simple that a document holds decodes its own */
  public BObject decodeFromString(String s)
    throws java.io.IOException
  {
    throw new java.io.IOException("cannot decode " + getType());
  }
}
