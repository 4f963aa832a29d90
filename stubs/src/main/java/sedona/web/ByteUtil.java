// Stand-in for the Sedona Framework's sedona.web.ByteUtil: hex dumps of packets to the console.
package sedona.web;

public final class ByteUtil
{
  public static void hexDump(byte[] b) { hexDump(b, 0, b.length); }

  /** 16 bytes a line: offset, hex, printable characters */
  public static void hexDump(byte[] b, int off, int len)
  {
    StringBuilder s = new StringBuilder();
    for (int line = 0; line < len; line += 16)
    {
      s.append(String.format("%04x: ", line));
      StringBuilder chars = new StringBuilder();
      for (int i = line; i < line + 16; ++i)
      {
        if (i < len)
        {
          int v = b[off + i] & 0xff;
          s.append(String.format("%02x ", v));
          chars.append(v >= 32 && v < 127 ? (char)v : '.');
        }
        else s.append("   ");
      }
      s.append(' ').append(chars).append('\n');
    }
    System.out.print(s);
  }
}
