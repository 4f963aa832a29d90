/*
 * A Buf-backed SOX message of up to 512 bytes in which byte 0 is the command character and byte 1
 * is the reply number. It reads and writes values that carry a one-byte type code in front. Every
 * numeric type is widened to BDouble, and the buffer code is treated as a NUL-terminated string
 * mapped to BString. make(int) builds a request with a placeholder in the reply slot, and
 * makeResponse builds its upper-case answer carrying the same reply number.
 */
package com.tridium.sedonanet.driver.comm;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;

import java.io.EOFException;
import java.io.IOException;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;

import sedona.Buf;

public class SoxMessage
extends Buf
{

  /**
   * Type codes that precede each value on the wire; readValue and writeValue switch on them.
   */
  public static final int voidId   = 0;
  public static final int boolId   = 1;
  public static final int byteId   = 2;
  public static final int shortId  = 3;
  public static final int intId    = 4;
  public static final int longId   = 5;
  public static final int floatId  = 6;
  public static final int doubleId = 7;
  public static final int bufId    = 8;
  public static final int errorId  = 255;
  
  /**
   * Capacity for messages built by make(int) and makeResponse; the copying constructor sizes the
   * buffer to the given length instead.
   */
  public static final int MAX_PACKET_SIZE = 512;
  
  
  private SoxMessage()
  {
    super(MAX_PACKET_SIZE);
  }

  private SoxMessage(byte[] bytes, int size)
  {
    super(size);
    // Copies the caller's bytes, so later changes to that array do not reach this message.
    System.arraycopy(bytes, 0, this.bytes, 0, size);
    this.size = size;
  }

  public static SoxMessage make(BSedonaBaseDevice device, byte[] bs, int len)
  {
    final SoxMessage soxMsg = new SoxMessage(bs, len);
    soxMsg.device = device;
    return soxMsg;
  }
  
  /**
   * Build a new request message for the specified command.
   */
  public static SoxMessage make(int cmd)
  {
    SoxMessage m = new SoxMessage();
    m.u1(cmd);
    // Placeholder for byte 1 until setReplyNum overwrites it.
    m.u1('c');
    return m;
  }
  
  /**
   * Build a new response for the specified request.
   */
  public static SoxMessage makeResponse(SoxMessage request)
  {
    SoxMessage m = new SoxMessage();
    char cmd = (char)request.getCommand();
    // For example, a request with command 'r' and reply number 7 yields a response starting 'R',
    // 7.
    m.u1(Character.toUpperCase(cmd));
    m.u1(request.getReplyNum());
    return m;
  }
  
  /**
   * Read a well formed value with a one byte type code.
   */
  public BSimple  readValue()
      throws IOException
  {
    // Consumes the type byte first, then decodes the value that follows it.
    int type = read();
    return readValue(type);
  }

  /**
   * Read value for specifed type.
   */
  public BSimple  readValue(int type)
      throws IOException
  {
    switch(type)
    {
      case voidId:   return null;
      case boolId:   return BBoolean.make(bool());
  
      // All integer and float widths are widened to BDouble, so a long whose magnitude is above
      // 2^53 is rounded.
      case byteId:   return BDouble.make(u1());
      case shortId:  return BDouble.make(u2());
      case intId:    return BDouble.make(i4());
      case longId:   return BDouble.make(i8());
  
      case floatId:  return BDouble.make(f4());
      case doubleId: return BDouble.make(f8());
  
      case bufId:    {
        // The length prefix counts the terminator too; a length of 0 yields BString.DEFAULT.
        int len = u2();
        return len==0 ? BString.DEFAULT : BString.make(str(len));
      }
  
      default: 
        throw new IllegalStateException("Unknown value type " + (char)type);
    }
  }
  
    
  /**
   * Read a Sedona buffer format string.
   */
  public String str(int len)
      throws IOException
  {
    // Always consumes exactly len bytes but stops appending at the first NUL, so the cursor ends
    // after the field; for example, with len 4 and the bytes a, b, 0, x it returns "ab".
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
    }
    catch(EOFException e)
    {
        // Logs the partial text and rethrows, so a short field still fails the read.
        System.out.println("Found fewer than "+len+" bytes, got partial string \'"+sb.toString()+'\'');
        e.printStackTrace();
        throw e;
    }
    return sb.toString();
  }
  
  /**
   * Write well formed value with a one byte type code.
   */
  public void  writeValue(BSimple val, int type)
      throws IOException
  {
    switch(type)
    {
      case voidId: break;
      // The cast throws ClassCastException if val is not a BBoolean; the numeric cases below
      // likewise require a BDouble.
      case boolId: bool(((BBoolean)val).getBoolean()); break;
  
      // The double is truncated by the cast, so 3.9 becomes 3.
      case byteId:   u1((int)((BDouble)val).getDouble()); break;
      case shortId:  u2((int)((BDouble)val).getDouble()); break;
      case intId:    i4((int)((BDouble)val).getDouble()); break;
      case longId:   i8((long)((BDouble)val).getDouble()); break;
  
      case floatId:  f4((float)((BDouble)val).getDouble()); break;
      case doubleId: f8(((BDouble)val).getDouble()); break;
  
      case bufId: {
        String s = ((BString)val).getString();
        // Writes one more than the character count, so "abc" gets 4, matching the terminator
        // counted on read.
        u2(s.length()+1);
        str(s); break;
      }
      default: 
            throw new IllegalStateException("Unknown value type " + (char)type);
    }
  }
  

    /**
     * Set the reply number byte - valid only to 255
     */
    void setReplyNum(int num)
    {
        // Values above 255 are rejected; the mask keeps only the low 8 bits, so -1 would be stored
        // as 255.
        if (num > 255)
           throw new IllegalStateException();
        bytes[1] = (byte)(num & 0xff);
    }

    /**
     * Get the reply number.
     */
    int getReplyNum() { return (int)bytes[1] & 0xff;  }

  
  /**
   * Is a request (lowercase command byte)
   * @return boolean result
   */
  public boolean isRequest()
  {
    // Requests use lowercase commands, and makeResponse produces the uppercase form.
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
  public String toString()
  {
    // The device path, or "null", is followed by a dump of the first size bytes.
    final String devName = device == null ? "null" : device.toPathString();
    final StringBuffer sb = new StringBuffer();
    sb.append( "SoxMessage [device=" ).append( devName ).append( ']' );
    sb.append( SedByteArrayUtil.toString( bytes, size ) );

    return sb.toString();
  }

  public  BSedonaBaseDevice device;
}
