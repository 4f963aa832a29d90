/*
 * Converts between Baja values and binary oBIX objects and maps numeric status codes to text.
 * decodeBinary turns a decoded Obj into a BBoolean, BLong, BDouble or BString. When an expected
 * value is given, it either wraps the result in a copy of an expected status value or checks the
 * result's type against it. The encodeBinary overloads go the other way, choosing Bool, Int, Real,
 * Str or Uri from the interfaces the value implements. readStr pulls a zero-terminated string from
 * a decoder, and a static initializer fills the status code table once from the sedonanet lexicon.
 */
package com.tridium.sedonanet.chopan;

import java.io.IOException;
import java.util.Iterator;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDouble;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.util.IntHashMap;
import javax.baja.util.Lexicon;

import obix.Bool;
import obix.Int;
import obix.Obj;
import obix.Real;
import obix.Str;
import obix.Uri;
import obix.io.BinObix;
import obix.io.BinObixDecoder;
import obix.io.BinObixEncoder;

/**
 * ObixUtil is used to decode and encode
 * <code>obix::Obj</code> instances from their
 * binary encoding.
 *
 */
public class ObixUtil implements BinObix
{

  /**
   * Decode an <code>Obj</code> from binary
   * encoding bytes.
   */
  public static BValue decodeBinary(byte[] bytes, BValue exp) throws Exception
  {
    BValue newval;
    Obj obj = BinObixDecoder.fromBytes(bytes);
    // The Obj's bin code picks the Baja type. Ints widen to BLong, and any other code falls back
    // to the Obj's toString wrapped in a BString.
    switch(obj.getBinCode())
    {
      case BOOL:
        newval = BBoolean.make(obj.getBool());
        break;
      case INT:
        newval = BLong.make(obj.getInt());
        break;
      case REAL:
        newval = BDouble.make(obj.getReal());
        break;
      case STR:
        newval = BString.make(obj.getStr());
        break;
      default:
        newval = BString.make(obj.toString());
    }

    // When a status value is expected, the decoded type must match the type of its inner value. A
    // copy of exp then receives the value and the Obj's null flag, which leaves exp unchanged. For
    // example, if exp holds a BDouble, a REAL yields a new status value, while an INT decodes to
    // BLong and throws. A null exp accepts any type.
    if (exp instanceof BStatusValue)
    {
      if (newval.getType().is(((BStatusValue)exp).getValueValue().getType()))
      {
        BStatusValue sv = (BStatusValue)exp.newCopy();
        sv.setStatusNull(obj.isNull());
        sv.setValueValue(newval);
        newval = sv;
      }
      else
        throw new IllegalArgumentException("Bad Type: exp="+exp.getType()+" act="+newval.getType());
    }
    else if (exp != null && !newval.getType().is(exp.getType()))
      throw new IllegalArgumentException("Bad Type: exp="+exp.getType()+" act="+newval.getType());

    return newval;
  }

  /**
   * Encode a <code>boolean</code> as an <code>Obj</code> into their
   * binary encoding.
   */
  public static byte[] encodeBinary(boolean b) throws Exception
  {
    return BinObixEncoder.toBytes(new Bool(b));
  }
  
  /**
   * Encode a <code>BValue</code> as an <code>Obj</code> into their
   * binary encoding.
   */  
  public static byte[] encodeBinary(BValue v) throws Exception
  {
    Obj obj;
    // Simple values are tested in order. Booleans and enums win over the numeric tests, and
    // BInteger and BLong become Int before the general BINumeric case becomes Real; any unmatched
    // simple value is sent as its string encoding.
    if (v.isSimple())
    {
      if (v instanceof BAbsTime)
        obj = null;
      else if (v instanceof BIBoolean)
        obj = new Bool(((BIBoolean)v).getBoolean());
      else if (v instanceof BIEnum)
        obj = new Int(((BIEnum)v).getEnum().getOrdinal());
      else if (v instanceof BInteger)
        obj = new Int(((BInteger)v).getInt());
      else if (v instanceof BLong)
        obj = new Int(((BLong)v).getLong());
      else if (v instanceof BINumeric)
        obj = new Real(((BINumeric)v).getNumeric());
      else if (v instanceof BString)
        obj = new Str(((BString)v).getString());
      else if (v instanceof BOrd)
        obj = new Uri(((BOrd)v).toString());
      else
        obj = new Str(v.asSimple().encodeToString());
    }
    else
    {
      // For complex values, a status boolean copies its status null flag onto the Bool. A complex
      // that is not boolean, enum or numeric becomes a Str named by the complex's name and holding
      // its toString.
      if (v instanceof BIBoolean)
      {
        obj = new Bool(((BIBoolean)v).getBoolean());
        boolean isNull = false;
        if (v instanceof BStatusBoolean)
        {
          BStatusBoolean sb = (BStatusBoolean)v;
          isNull = sb.getStatus().isNull();
        }
        if (isNull) obj.setNull(true);
      }
      else if (v instanceof BIEnum)
        obj = new Int(((BIEnum)v).getEnum().getOrdinal());
      else if (v instanceof BINumeric)
        obj = new Real(((BINumeric)v).getNumeric());
      else
      {
        BComplex c = v.asComplex();
        obj = new Str(c.getName(), c.toString());
      }
    }

    return BinObixEncoder.toBytes(obj);
  }


  public static String readStr(BinObixDecoder dec) throws IOException
  {
    // The buffer is sized from available(). Reading stops at that many bytes, at the first zero
    // byte, or at end of stream (read returns -1), whichever comes first, and the terminator is
    // consumed but not stored.
    byte[] bytes = new byte[dec.available()];
    int i = 0;
    for(i=0; i<bytes.length; ++i)
    {
      int val = dec.read();
      if (val <= 0) break;
      bytes[i] = (byte)val;
    }

    // skip a leading string type code
    if (i > 0 && bytes[0] == STR)
      return new String(bytes, 1, i-1);

    // The bytes are decoded with the platform default charset.
    return new String(bytes, 0, i);
  }

  public static String statusCodeToString(int sc)
  {
    // An unknown code gives "sc=" plus the number; for example, 3 gives "sc=3".
    String s = (String)statusCodeMap.get(sc);
    if (s == null) s = "sc=" + sc;
    return s;
  }

  public static final Iterator scMapIterator()
  {
    return statusCodeMap.iterator();
  }


  private static final Lexicon lex = Lexicon.make("sedonanet");
  private static final IntHashMap statusCodeMap = new IntHashMap();

  /**
   * The table is filled once, at class load, and this class never changes it afterwards.
   */
  static
  {
    statusCodeMap.put(0,   lex.getText("chopan.notRead"));
    statusCodeMap.put(1,   lex.getText("chopan.decodingErr"));
    statusCodeMap.put(2,   lex.getText("chopan.timeout"));
    statusCodeMap.put(64,  lex.getText("chopan.ok"));
    statusCodeMap.put(128, lex.getText("chopan.badReq"));
    statusCodeMap.put(129, lex.getText("chopan.notAuth"));
    statusCodeMap.put(132, lex.getText("chopan.notFound"));
    statusCodeMap.put(160, lex.getText("chopan.serverErr"));
    statusCodeMap.put(161, lex.getText("chopan.notImpl"));
  }
}
