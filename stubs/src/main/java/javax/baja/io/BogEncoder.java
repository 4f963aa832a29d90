// Stand-in for Niagara's javax.baja.io.BogEncoder: a component written as a bog document.
package javax.baja.io;

import java.io.OutputStream;

public class BogEncoder extends ValueDocEncoder
{
  public BogEncoder(OutputStream out) { super(out); }
}
