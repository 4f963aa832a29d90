// Stand-in for the Sedona Framework's sedona.Buf: a growable byte buffer with a read/write position;
// numbers are big-endian, strings are bytes ending in 0. Also the Sox buf value (u2 length + bytes).
package sedona;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Buf extends Value
{
  public Buf() { this(256); }
  public Buf(int capacity) { bytes = new byte[Math.max(capacity, 16)]; }

  /** Wrap the bytes; all of them are content */
  public Buf(byte[] bytes) { this.bytes = bytes; this.size = bytes.length; }

  public int size() { return size; }
  public void seek(int pos) { this.pos = pos; }

  /** A copy of the content */
  public byte[] trim()
  {
    byte[] b = new byte[size];
    System.arraycopy(bytes, 0, b, 0, size);
    return b;
  }

////////////////////////////////////////////////////////////////
// Write
////////////////////////////////////////////////////////////////

  public void write(int b)
  {
    if (pos >= bytes.length)
    {
      byte[] n = new byte[Math.max(bytes.length * 2, pos + 1)];
      System.arraycopy(bytes, 0, n, 0, size);
      bytes = n;
    }
    bytes[pos++] = (byte)b;
    if (pos > size) size = pos;
  }

  public void u1(int v) { write(v); }
  public void u2(int v) { write(v >> 8); write(v); }
  public void i4(int v) { write(v >> 24); write(v >> 16); write(v >> 8); write(v); }
  public void i8(long v) { i4((int)(v >> 32)); i4((int)v); }
  public void f4(float v) { i4(java.lang.Float.floatToIntBits(v)); }
  public void f8(double v) { i8(java.lang.Double.doubleToLongBits(v)); }
  public void bool(boolean v) { write(v ? 1 : 0); }

  /** The characters as bytes, then a 0 */
  public void str(String s)
  {
    for (int i = 0; i < s.length(); ++i) write(s.charAt(i));
    write(0);
  }

////////////////////////////////////////////////////////////////
// Read
////////////////////////////////////////////////////////////////

  /** The next byte, or -1 at the end */
  public int read() { return pos < size ? bytes[pos++] & 0xff : -1; }

  public int u1() throws IOException
  {
    int b = read();
    if (b < 0) throw new EOFException();
    return b;
  }

  public int u2() throws IOException { return (u1() << 8) | u1(); }
  public int i4() throws IOException { return (u2() << 16) | u2(); }
  public long i8() throws IOException { return ((long)i4() << 32) | (i4() & 0xffffffffL); }
  public float f4() throws IOException { return java.lang.Float.intBitsToFloat(i4()); }
  public double f8() throws IOException { return java.lang.Double.longBitsToDouble(i8()); }
  public boolean bool() throws IOException { return u1() != 0; }

  /** The bytes up to the next 0 as a string */
  public String str() throws IOException
  {
    StringBuilder s = new StringBuilder();
    for (int c = u1(); c != 0; c = u1()) s.append((char)c);
    return s.toString();
  }

////////////////////////////////////////////////////////////////
// Streams and files
////////////////////////////////////////////////////////////////

  /** Writes at the position */
  public OutputStream getOutputStream()
  {
    return new OutputStream()
    {
      public void write(int b) { Buf.this.write(b); }
    };
  }

  /** Reads from the position */
  public InputStream getInputStream()
  {
    return new InputStream()
    {
      public int read() { return Buf.this.read(); }
      public int available() { return size - pos; }
    };
  }

  public void writeTo(File f) throws IOException
  {
    try (OutputStream out = new FileOutputStream(f)) { out.write(bytes, 0, size); }
  }

  public static Buf readFrom(File f) throws IOException
  {
    try (InputStream in = new FileInputStream(f)) { return new Buf(in.readAllBytes()); }
  }

  /** The content as hex bytes */
  public String dumpToString()
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < size; ++i)
    {
      if (i > 0) s.append(' ');
      s.append(String.format("%02x", bytes[i] & 0xff));
    }
    return s.toString();
  }

////////////////////////////////////////////////////////////////
// Value
////////////////////////////////////////////////////////////////

  public int typeId() { return Constants.bufId; }

  /** Hex, two characters per byte */
  public String encodeString()
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < size; ++i) s.append(String.format("%02x", bytes[i] & 0xff));
    return s.toString();
  }

  public Value decodeString(String s)
  {
    Buf b = new Buf(s.length() / 2);
    for (int i = 0; i + 1 < s.length(); i += 2) b.write(Integer.parseInt(s.substring(i, i + 2), 16));
    return b;
  }

  public void encodeBinary(Buf out)
  {
    out.u2(size);
    for (int i = 0; i < size; ++i) out.write(bytes[i]);
  }

  public Value decodeBinary(Buf in) throws IOException
  {
    byte[] b = new byte[in.u2()];  // exactly the content, read from position 0
    for (int i = 0; i < b.length; ++i) b[i] = (byte)in.u1();
    return new Buf(b);
  }

  public String toString() { return "Buf[" + size + "]"; }

  public byte[] bytes;
  public int size;
  public int pos;
}
