// Stand-in for the Sedona Framework's sedona.sox.SoxFile: the local end of a file transfer.
package sedona.sox;

import java.io.IOException;

import sedona.Buf;

public abstract class SoxFile
{
  /** A file kept in the buffer */
  public static SoxFile make(Buf buf) { return new BufFile(buf); }

  public abstract void open(String mode) throws IOException;
  public abstract int size() throws IOException;
  /** Read len bytes from pos into buf */
  public abstract void read(int pos, Buf buf, int len) throws IOException;
  /** Write len bytes of buf (from its start) at pos */
  public abstract void write(int pos, Buf buf, int len) throws IOException;
  public abstract void close();

  static final class BufFile extends SoxFile
  {
    BufFile(Buf buf) { this.buf = buf; }

    public void open(String mode) { }
    public int size() { return buf.size; }

    public void read(int pos, Buf to, int len) throws IOException
    {
      if (pos + len > buf.size) throw new IOException("read past end");
      for (int i = 0; i < len; ++i) to.u1(buf.bytes[pos + i]);
    }

    public void write(int pos, Buf from, int len)
    {
      buf.seek(pos);
      for (int i = 0; i < len; ++i) buf.u1(from.bytes[i]);
    }

    public void close() { }

    private final Buf buf;
  }
}
