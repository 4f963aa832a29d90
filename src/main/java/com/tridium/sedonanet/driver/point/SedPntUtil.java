package com.tridium.sedonanet.driver.point;

/**
 * xId has the form "componentId.propId"; for example "12.3" gives component 12 and prop 3. Either
 * part returns -1 when it cannot be parsed.
 */
public final class SedPntUtil
{

  ////////////////////////////////////////////////////
  //  Utility
  ////////////////////////////////////////////////////
  public static final int getComponentId(String xId)
  {
    // A null or dotless xId makes substring or indexOf throw, and that gives -1. For example, "12"
    // gives -1.
    try{
      return Integer.parseInt(xId.substring(0, xId.indexOf(".")));
    }catch(Throwable t)
    {
      return -1;
    }
  }

  public static final int getPropId(String xId)
  {
    try{
      // Text after the dot must parse whole, so "12." and "12.x" both give -1.
      if (xId.indexOf(".") < 0) return -1;
      return Integer.parseInt(xId.substring(xId.indexOf(".") + 1));
    }catch(Throwable t)
    {
      return -1;
    }
  }
  
  /**
   * Convert an int Sox ID to an equivalent Chopan Id
   *
   * @param id The Sox ID to be converted
   * @return The converted Chopan Id
   */
  public static final int sox2Chopan(int id)
  {
   
   /// -1 signals a failure and is passed through
    switch(id)
    {
      // Several Sox ids collapse to one Chopan id, so a round trip is not identity. For example,
      // byte 2 goes to 0xC0 and back to 4 (int), and 101 goes to 0x140 and back to 8. Unlisted ids
      // pass through unchanged.
      case -1: // error
            return -1;
      case 0: // null
            return 0x00;
        case 1: // bool
            return 0x80;
        case 2: // byte
        case 3: // short
        case 4: // int
        case 5: // long
            return 0xC0;
        case 6: // float
        case 7: // double
            return 0x100;
        case 8: // buffer
        case 101:
            return 0x140;
       
      default:
          return id;
    }
  }
  
  /**
   * Convert an int Chopan ID to an equivalent Sox ID
   *
   * @param id The Chopan ID to be converted
   * @return The converted Sox Id
   */
  public static final int chopan2Sox(int id)
  {
    // Each Chopan class maps back to a single Sox id: integers become int (4) and floats become
    // double (7).
    switch(id)
    {
        case -1: // error
          return -1;
        case 0x00: // null
          return 0x00;
        case 0x80: // bool
          return 0x01;
        case 0xC0: // integer types
          return 0x04;
        case 0x100: // float types
          return 0x07;
        case 0x140: // buffer
          return 0x08;
        default:
          return id;
    }
  }
}
