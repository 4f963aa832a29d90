/*
 * A SOX message built on the sedona Msg buffer, and the type SoxCommSession.request sends and
 * matches to a transaction. Byte 0 holds the command and byte 1 the reply number. readValue and
 * writeValue convert tagged wire values to Baja simples: integer codes map to BInteger or BLong
 * and floats to BDouble. The buffer code maps to raw bytes (a BBlob when read, a hex BString when
 * written), and code 101 to a NUL-terminated string. Booleans use a three-state byte in which 2
 * means null.
 */
package com.tridium.sedonanet.driver.comm;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;

import java.io.EOFException;
import java.io.IOException;

import javax.baja.sys.BBlob;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;

import sedona.Constants;
import sedona.sox.Msg;
import sedona.util.TextUtil;

public class SoxMsg
  extends Msg
  implements Constants
{
  public static SoxMsg make(Msg msg)
  {
    // Copies only the first size bytes into a buffer that is exactly that long.
    return new SoxMsg(msg.bytes, msg.size);
  }

  public static SoxMsg make(BSedonaBaseDevice device, byte [] bytes, int len)
  {
    final SoxMsg soxMsg = new SoxMsg(bytes, len);
    soxMsg.device = device;

    return soxMsg;
  }

  /**
   * Build a new request message for the specified command.
   */
  public static SoxMsg make(int cmd)
  {
    SoxMsg m = new SoxMsg();
    m.u1(cmd);
    // Placeholder for the reply-number byte until it is set.
    m.u1('c');
    return m;
  }

  /**
   * Build a new response for the specified request.
   */
  public static SoxMsg makeResponse(SoxMsg request)
  {
    SoxMsg m = new SoxMsg();
    char cmd = (char)request.getCommand();
    m.u1(Character.toUpperCase(cmd));
    m.u1(request.replyNum());
    return m;
  }

  /**
   * Is a request (lowercase command byte)
   * @return boolean result
   */
  public boolean isRequest()
  {
    return bytes[0] >= 'a' && bytes[0] <= 'z';
  }

  /**
   * Is the failure response (byte == '!')
   * @return boolean failed
   */
  public boolean isFailed()
  {
    return bytes[0]  == '!';
  }

  /**
   * Access to the command byte
   * @return int command byte
   */
  public int getCommand() { return (int)bytes[0]; }

  /**
   * String display of this message.
   */
  @Override
  public String toString()
  {
    final String devName = device == null ? "null" : device.toPathString();
    final StringBuffer sb = new StringBuffer();
    sb.append( "SoxMsg [device=" ).append( devName ).append( ']' );
    sb.append( SedByteArrayUtil.toString( bytes, size ) );

    return sb.toString();
  }

  public BSimple readValue() throws IOException
  {
    final int type = read();
    return readValue(type);
  }

  public BSimple readValue(int type) throws IOException
  {
    switch (type)
    {
      case voidId:
        return null;
      case boolId:
        // May return null when the wire byte is 2.
        return readBool();
      case byteId:
        return BInteger.make(u1());
      case shortId:
        return BInteger.make(u2());
      case intId:
        return BInteger.make(i4());
      case longId:
        return BLong.make(i8());
      case floatId:
        return BDouble.make(f4());
      case doubleId:
        return BDouble.make(f8());
      case bufId:
      {
        final int len = u2();
        // Returns raw bytes as a BBlob, while writeValue expects a hex BString for the same code,
        // so a value read here cannot be written back unchanged.
        return len == 0 ? BBlob.DEFAULT : BBlob.make(buf(len));
      }
      // Code 101 carries a length that includes the terminator; a length of 0 gives
      // BString.DEFAULT.
      case 101: // string
      {
        int len = u2();
        return len == 0 ? BString.DEFAULT : BString.make(str(len));
      }
      default:
        throw new IllegalStateException("Unknown value type " + (char)type);
    }
  }

  //////////////////////////////////////////////////////////////////
  // Strings
  //////////////////////////////////////////////////////////////////

  public String str(int len) throws IOException
  {
    // Consumes all len bytes and keeps only the text before the first NUL, so the read position
    // lands after the field.
    StringBuffer sb = new StringBuffer();
    boolean hitEnd = false;
    try
    {
      for(int i=0; i<len; i++)
      {
        int b = u1();
        if(b == '\0') hitEnd = true;
        if( !hitEnd )
          sb.append((char)b);
      }
    } catch(EOFException e)
    {
      System.out.println("Found fewer than "+len+" bytes, got partial string \'"+sb.toString()+'\'');
      e.printStackTrace();
      throw e;
    }
    return sb.toString();
  }

  public void writeValue(BSimple val, int type) throws IOException
  {
    switch (type)
    {
      case voidId:
        break;
      case boolId:
        writeBool((BBoolean) val);
        break;
      case byteId:
        // Casting to BNumber accepts any numeric simple, such as a BInteger, BLong or BDouble, and
        // each case narrows it through the matching getter.
        u1(((BNumber) val).getInt());
        break;
      case shortId:
        u2(((BNumber) val).getInt());
        break;
      case intId:
        i4(((BNumber) val).getInt());
        break;
      case longId:
        i8(((BNumber) val).getLong());
        break;
      case floatId:
        f4(((BNumber) val).getFloat());
        break;
      case doubleId:
        f8(((BNumber) val).getDouble());
        break;
      case bufId:
      {
        // hex string: two characters per byte
        final String s = ((BString) val).getString();
        // The string must hold an even number of hex digits; for example, "0aff" writes the length
        // 2 followed by the bytes 0x0a and 0xff.
        u2(s.length() / 2);
        buf(s);
        break;
      }

      case 101: // string
      {
        final String s = ((BString) val).getString();
        // Writes one more than the character count to account for the terminator.
        u2(s.length() + 1);
        str(s);
        break;
      }

      default:
        throw new IllegalStateException("Unknown value type " + type + '\'' + (char)type + '\'');
    }
  }

  //////////////////////////////////////////////////////////////////
  // Bool
  //////////////////////////////////////////////////////////////////

  public BBoolean readBool() throws IOException
  {
    // 0 is false, 1 is true and 2 is null; any other byte throws IOException.
    final int b = u1();
    switch (b)
    {
      case 0:
        return BBoolean.FALSE;
      case 1:
        return BBoolean.TRUE;
      case 2:
        return null;
      default:
        throw new IOException("invalid bool:" + b);
    }
  }

  public void writeBool(BBoolean v)
  {
    // A null is written as 2 so that readBool returns it as null.
    if (v == null)
    {
      u1(2);
    } else
    {
      u1(v.getBoolean() ? 1 : 0);
    }
  }

  public byte[] buf(int len) throws IOException
  {
    // Reads exactly len bytes; if the data runs out, it logs and rethrows the EOFException.
    byte[] b = new byte[len];
    try
    {
      for (int i=0; i<len; i++) b[i] = (byte)u1();
    }
    catch(EOFException e)
    {
        System.out.println("Found fewer than "+len+" bytes, got partial buf");
        e.printStackTrace();
        throw e;
    }
    return b;
  }

  public void buf(String s)
  {
    // Each pair of hex characters becomes one byte with the high nibble first, so "3F" writes
    // 0x3F.
    for (int i=0; i<s.length(); )
    {
      int hi = TextUtil.hexCharToInt( s.charAt(i++) );
      int lo = TextUtil.hexCharToInt( s.charAt(i++) );
      u1( (hi<<4) | lo );
    }
  }


  // private constructor
  private SoxMsg()
  {
  }

  // construct with byte array
  private SoxMsg( byte[] bytes, int size )
  {
    // Allocates exactly size bytes and copies into them, so the message does not share the
    // caller's array.
    super(new byte[size]);
    System.arraycopy( bytes, 0, this.bytes, 0, size );
    this.size = size;
  }


  public static final int MAX_PACKET_SIZE = 1024;

  /**
   * Set only by make(device, bytes, len); otherwise it stays null and toString prints "null".
   */
  public BSedonaBaseDevice device;
}
