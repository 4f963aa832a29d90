// Stand-in for the oBIX toolkit's obix.io.BinObixEncoder: writes objects in the binary oBIX encoding (BinObix).
package obix.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import obix.Obj;

public class BinObixEncoder implements BinObix
{
  public static byte[] toBytes(Obj obj) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    int code = obj.getBinCode();
    out.write(code | (obj.isNull() ? NULL_FLAG : 0));
    switch (code)
    {
      case BOOL: out.write(obj.getBool() ? 1 : 0); break;
      case INT:  out.writeLong(obj.getInt()); break;
      case REAL: out.writeDouble(obj.getReal()); break;
      case STR:
      case URI:  out.write(obj.getStr().getBytes(StandardCharsets.UTF_8)); out.write(0); break;
      // Only bool, int, real, str and uri values are written, with no children, and other elements
      // throw here, while the oBIX toolkit encoder writes whole object trees.
      default: throw new IOException("cannot encode " + obj.getElement());
    }
    out.flush();
    return b.toByteArray();
  }
}
