// Stand-in for the oBIX toolkit's obix.io.BinObixDecoder: reads objects in the binary oBIX encoding
// (BinObix) from a stream; it reads exactly one object's bytes, so more can follow.
package obix.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import obix.Bool;
import obix.Int;
import obix.Obj;
import obix.Real;
import obix.Str;
import obix.Uri;

public class BinObixDecoder extends FilterInputStream implements BinObix
{
  public BinObixDecoder(InputStream in) { super(in); }

  public static Obj fromBytes(byte[] bytes) throws IOException
  {
    try (BinObixDecoder d = new BinObixDecoder(new ByteArrayInputStream(bytes))) { return d.decodeDocument(false); }
  }

  /** Read one object; withHeader: unused here (the binary form has no document header) */
  public Obj decodeDocument(boolean withHeader) throws IOException
  {
    DataInputStream in = new DataInputStream(this);
    int head = in.read();
    if (head < 0) throw new EOFException();
    Obj obj;
    switch (head & ~NULL_FLAG)
    {
      case BOOL: obj = new Bool(in.readUnsignedByte() != 0); break;
      case INT:  obj = new Int(in.readLong()); break;
      case REAL: obj = new Real(in.readDouble()); break;
      case STR:  obj = new Str(str(in)); break;
      case URI:  obj = new Uri(str(in)); break;
      default: throw new IOException("unknown binary oBIX code " + head);
    }
    obj.setNull((head & NULL_FLAG) != 0);
    return obj;
  }

  private static String str(DataInputStream in) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int c = in.readUnsignedByte(); c != 0; c = in.readUnsignedByte()) b.write(c);
    return new String(b.toByteArray(), StandardCharsets.UTF_8);
  }
}
