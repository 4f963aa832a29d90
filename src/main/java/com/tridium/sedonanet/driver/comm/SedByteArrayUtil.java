package com.tridium.sedonanet.driver.comm;

import java.util.StringTokenizer;

/**
 * Static helpers that convert between byte arrays and delimited text such as "C0:A8:01:01".
 */
public final class SedByteArrayUtil
{
  /**
   * The value of this constant maps directly to that value of the
   * <code>leadingZero</code> parameter to many of the
   * <code>toString()</code> methods in this class.
   */
  private static final boolean LEADING_ZERO_DEFAULT = true;

  /**
   * Return the hex representation of the specified bytes with
   * each byte delimited by a space, and with leading zeros.
   *
   * @param bytes the byte array to be converted to String
   *
   * @return a String representation of the specified bytes
   * @see <code>toString(byte[] bytes, int numBytes, int startOfs)</code>
   */
  public static final String toString(byte bytes[])
  {
    // The shorter overloads all fall through to the six-argument form. Unless an argument says
    // otherwise, they use radix 16, a ' ' delimiter, offset 0 and leading zeros.
    return toString(bytes, 16, ' ', bytes.length ,0, LEADING_ZERO_DEFAULT);
  }

  /**
   * Return the hex representation of the specified bytes with
   * each byte delimited by a space, and with leading zeros.
   *
   * @param bytes the byte array to be converted to String
   * @param numBytes the number of bytes to convert to a String
   *
   * @return a String representation of the specified bytes
   * @see <code>toString(byte[] bytes, int numBytes, int startOfs)</code>
   */
  public static final String toString(byte bytes[], int numBytes)
  {
    return toString(bytes, 16, ' ', numBytes, 0, LEADING_ZERO_DEFAULT);
  }

  /**
   * Return the hex representation of the specified bytes with
   * each byte delimited by a space, and with leading zeros.
   *
   * @param bytes the byte array to be converted to String
   * @param numBytes the number of bytes to convert to a String
   * @param startOfs the starting offset in bytes to begin the conversion
   *
   * @return a String representation of the specified bytes
   * @see <code>toString(byte[] bytes, int numBytes, int startOfs
   */
  public static final String toString(byte bytes[], int numBytes,
    int startOfs)
  {
    return toString(bytes, 16, ' ', numBytes, startOfs, LEADING_ZERO_DEFAULT);
  }

  /**
   * Return the hex representation of the specified bytes with
   * each byte delimited by a space.
   *
   * @param bytes the byte array to be converted to String
   *
   * @param leadingZero set to <code>true</code> if leading zeros are to be
   * inserted into hex values that are < 16 (0x10)
   *
   * @see <code>toString(byte[] bytes, int numBytes, int startOfs)</code>
   */
  public static final String toString(byte bytes[], boolean leadingZero)
  {
    return toString(bytes, 16, ' ', bytes.length, 0, leadingZero);
  }

  /**
   * Return the hex representation of the specified bytes delimited
   * by <code>delimeter</code>, and with leading zeros.
   *
   * @param bytes the byte array to be converted to String
   * @param delimeter char to be used as the delimeter
   *
   * @return a String representation of the specified bytes
   * @see <code>toString(byte[] bytes, int numBytes, int startOfs
   */
  public static final String toString(byte bytes[], char delimeter)
  {
    return toString(bytes, 16, delimeter, bytes.length, 0, LEADING_ZERO_DEFAULT);
  }

  /**
   * Return the hex representation of the specified bytes delimited
   * by <code>delimeter</code>, and with leading zeros.
   *
   * @param bytes the byte array to be converted to String
   * @param delimeter char to be used as the delimeter
   * @param numBytes the number of bytes to convert to a String
   *
   * @return a String representation of the specified bytes
   * @see <code>toString(byte[] bytes, int numBytes, int startOfs
   */
  public static final String toString(byte bytes[], char delimeter,
    int numBytes)
  {
    return toString(bytes, 16, delimeter, numBytes, 0, LEADING_ZERO_DEFAULT);
  }

  /**
   * Return the String representation of the specified bytes delimited
   * by <code>delimeter</code>, and with leading zeros.
   *
   * @param bytes the byte array to be converted to String
   * @param radix specify the radix for conversion to the String
   * @param delimeter char to be used as the delimeter
   * @param numBytes the number of bytes to convert to a String
   *
   * @return a String representation of the specified bytes
   * @see <code>toString(byte[] bytes, int numBytes, int startOfs
   */
  public static final String toString(byte bytes[], int radix,
    char delimeter, int numBytes)
  {
    return toString(bytes, radix, delimeter, numBytes, 0, LEADING_ZERO_DEFAULT);
  }

  /**
   * Return the String representation of the specified bytes delimited
   * by <code>delimeter</code>, and with leading zeros.
   *
   * @param bytes the byte array to be converted to String
   * @param radix specify the radix for conversion to the String
   * @param delimeter char to be used as the delimeter
   * @param numBytes the number of bytes to convert to a String
   * @param startOfs the starting offset in bytes to begin the conversion
   *
   * @return a String representation of the specified bytes
   * @see <code>toString(byte[] bytes, int numBytes, int startOfs)</code>
   */
  public static final String toString(byte bytes[], int radix,
    char delimeter, int numBytes, int startOfs)
  {
    return toString(bytes, radix, delimeter, numBytes, startOfs, LEADING_ZERO_DEFAULT);
  }

  /**
   * Return the String representation of the specified bytes delimited
   * by <code>delimeter</code>.
   *
   * @param bytes the byte array to be converted to String
   * @param radix specify the radix for conversion to the String
   * @param delimeter char to be used as the delimeter
   * @param numBytes the number of bytes to convert to a String
   * @param startOfs the starting offset in bytes to begin the conversion
   * @param leadingZero set to <code>true</code> if leading zeros are to be
   * inserted into values that are below the radix (< 16 (0x10) in hex)
   *
   * @return a String representation of the specified bytes
   * @see <code>toString(byte[] bytes, int numBytes, int startOfs)</code>
   */
  public static final String toString(byte bytes[], int radix,
    char delimeter, int numBytes, int startOfs, boolean leadingZero)
  {
    StringBuffer retVal = new StringBuffer();

    // clamp to the end of the array
    if (numBytes + startOfs > bytes.length)
    {
      numBytes = bytes.length - startOfs;
    }

    // An empty array or a zero count gives "", with no delimiter.
    if (numBytes == 0)
    {
      return "";
    }

    int max = numBytes + startOfs;

    for (int i = startOfs; i < max; i++)
    {
      if (i > startOfs)
      {
        retVal.append(delimeter);
      }
      // Bytes are read as unsigned, so (byte)0xFF prints "ff" and not "-1". Only one '0' is added,
      // and only below the radix. In hex every byte therefore has two digits, giving {0x0A, 0xFF}
      // as "0a ff". In radix 10, 5 gives "05", but 50 and 200 stay as they are.
      if (leadingZero && ((bytes[i] & 0x000000FF) < radix))
      {
        retVal.append('0');
      }
      retVal.append(Integer.toString((bytes[i] & 0x000000FF), radix));
    }
    return retVal.toString();
  }

  /**
   * Convert a String representation of a byte array (e.g. "C0:A8:01:01" or
   * "C0 A8 01 01") to a byte array. The default delimeters are ":,. ;\/".
   *
   * @param value the byte array (String representation) to convert to a
   * byte array.
   *
   * @returns a byte array from the input String
   */
  public static final byte[] getBytes(String value)
  {
    // The default delimiters are ":,. ;\/", and -1 means one byte per token or per character pair.
    return getBytes(value, -1, 16);
  }

  /**
   * Convert a String representation of a byte array (e.g. "C0:A8:01:01" or
   * "C0 A8 01 01") to a byte array.
   *
   * @param value the byte array (String representation) to convert to a
   * byte array.
   * @param additionalDelimeters a String of the delimeters to use
   *
   * @returns a byte array from the input String
   */
  public static final byte[] getBytes(String value, String additionalDelimeters)
  {
    // The given string replaces the default delimiters and is not added to them.
    return getBytes(value, additionalDelimeters, -1, 16);
  }

  /**
   * Convert a String representation of a byte array (e.g. "C0:A8:01:01" or
   * "C0 A8 01 01") to a byte array. The default delimeters are ":,. ;\/".
   *
   * @param value the byte array (String representation) to convert to a
   * byte array.
   * @param numBytes the number of bytes to convert
   *
   * @returns a byte array from the input String
   */
  public static final byte[] getBytes(String value, int numBytes)
  {
    return getBytes(value, numBytes, 16);
  }

  /**
   * Convert a String representation of a byte array (e.g. "C0:A8:01:01" or
   * "C0 A8 01 01") to a byte array. The default delimeters are ":,. ;\/".
   *
   * @param value the byte array (String representation) to convert to a
   * byte array.
   * @param numBytes the number of bytes to convert
   * @param radix the radix to use for conversion
   *
   * @returns a byte array from the input String
   */
  public static final byte[] getBytes(String value, int numBytes, int radix)
  {
    return getBytes(value, ":,. ;\\/", numBytes, radix);
  }

  /**
   * Convert a String representation of a byte array (e.g. "C0:A8:01:01" or
   * "C0 A8 01 01") to a byte array.
   *
   * @param value the byte array (String representation) to convert to a
   * byte array.
   * @param delimeters the delimeters to use
   * @param numBytes the number of bytes to convert
   * @param radix the radix to use for conversion
   *
   * @returns a byte array from the input String
   */
  public static final byte[] getBytes(String value, String delimeters,
    int numBytes, int radix)
  {
    // Empty text, or text made only of delimiters, has no tokens and goes to the delimited branch.
    // There a negative numBytes gives an empty array.
    StringTokenizer st = new StringTokenizer(value, delimeters);
    int nToks = st.countTokens();
    byte bytes[];
    // A single token is always split into pairs of characters, so "1FF" on its own gives {0x1F,
    // 0x0F} and not one value.
    if (nToks == 1)
    {
      value = st.nextToken();
      int strLen = value.length();

      // undelimited: two characters per byte
      if (numBytes < 0)
      {
        // Rounds up, so 5 characters give 3 bytes and the last byte comes from one character:
        // "C0A81" gives {0xC0, 0xA8, 0x01}.
        numBytes = (strLen + 1) / 2;
      }
      bytes = new byte[numBytes];
      for (int i = 0; i < numBytes; i++)
      {
        if (strLen >= (i * 2) + 2)
        {
          String tmpStr = value.substring(i * 2, (i * 2) + 2).trim();
          bytes[i] = (byte) Integer.parseInt(tmpStr, radix);
        }
        else if (strLen == (i * 2) + 1)
        {
          String tmpStr = value.substring(i * 2).trim();
          bytes[i] = (byte) Integer.parseInt(tmpStr, radix);
        }
        else
        {
         // Asking for more bytes than the characters supply pads the result with zeros.
         bytes[i] = 0x00;
        }
      }
      return bytes;
    }
    else
    {
      // A negative count gives one byte per token. A larger count pads with zeros, and a smaller
      // one ignores the trailing tokens.
      if (numBytes < 0)
      {
        numBytes = nToks;
      }

      bytes = new byte[numBytes];

      for (int i = 0; i < numBytes; i ++)
      {
        if (st.hasMoreTokens())
        {
          // The cast keeps the low 8 bits, so "1FF" gives 0xFF and "-1" gives 0xFF. Text that is
          // not a number in the radix throws NumberFormatException.
          bytes[i] = (byte) Integer.parseInt(st.nextToken().trim(), radix);
        }
        else
        {
          bytes[i] = 0x00;
        }
      }
    }
    return bytes;
  }

  /** Compares two byte arrays for equality */

  public static final boolean equals(byte[] bRef1, byte[] bRef2)
  {
    // Either argument being null throws NullPointerException. Arrays of different lengths are
    // never equal.
    int n = bRef1.length;
    if(n != bRef2.length)
      return false;

    for(int i=0; i < n; i++)
    {
      if(bRef1[i] != bRef2[i])
        return false;
    }
    return true;
  }
}
