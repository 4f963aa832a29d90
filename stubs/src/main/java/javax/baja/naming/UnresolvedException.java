// Stand-in for Niagara's javax.baja.naming.UnresolvedException: an ord that resolves to nothing.
package javax.baja.naming;

import javax.baja.sys.BajaRuntimeException;

public class UnresolvedException extends BajaRuntimeException
{
  public UnresolvedException(String ord) { super(ord); }
}
