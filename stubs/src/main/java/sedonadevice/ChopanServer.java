// Stand-in device program (not a maker's class): the CHoPAN side of a device stand-in, on its own UDP port.
// A datagram is one request in sedona.web.WebReq's binary form; the reply, one sedona.web.WebRes, goes back
// to the sender with the request's Transaction-Id header. A point's uri is "<compId>.<slotId>" (the proxy
// ext's address); values are one binary oBIX object (obix.io.BinObix): bool -> Bool (null flag for a null
// bool), byte/short/int/long -> Int, float/double -> Real, Str -> Str, Buf -> Str (the text up to the first
// 0 for an asStr buf, else hex).
//   GET <uri>        -> 200 [the value]                      (404 if the uri names no property)
//   PUT <uri> [value] -> 200 [the value as set]              (404 as GET; 400 if the value is of another kind)
//   POST batch {method code u1, uri str} -> 200 {[status u1] [the value | a Str with the reason] [0]}
// Batch status codes: 64 ok, 132 not found, 161 not implemented (any method but GET).
// A PUT sets the property in the same app the device serves over Sox, and Sox subscribers get the event.
package sedonadevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import obix.Bool;
import obix.Int;
import obix.Obj;
import obix.Real;
import obix.Str;
import obix.io.BinObix;
import obix.io.BinObixDecoder;
import obix.io.BinObixEncoder;
import sedona.Buf;
import sedona.Constants;
import sedona.Slot;
import sedona.Value;
import sedona.web.WebReq;
import sedona.web.WebRes;
import sedonadevice.DeviceApp.Comp;

final class ChopanServer
{
  ChopanServer(DeviceApp app, SoxServer sox)
  {
    this.app = app;
    this.sox = sox;
  }

  /** The reply to a request datagram (the caller holds the device's lock) */
  byte[] receive(byte[] data, int len) throws IOException
  {
    WebReq req = new WebReq();
    WebRes res = new WebRes();
    try
    {
      req.readBinary(new ByteArrayInputStream(data, 0, len));
      if (req.get("Transaction-Id") != null) res.set("Transaction-Id", req.get("Transaction-Id"));
      if (req.method == "GET") res.body = BinObixEncoder.toBytes(get(req.uri));
      else if (req.method == "PUT") res.body = BinObixEncoder.toBytes(put(req.uri, req.body));
      else if (req.method == "POST" && req.uri.equals("batch")) res.body = batch(req.body);
      else throw new Failure(501, "not implemented: " + req.method + " " + req.uri);
      res.code = 200;
      res.reason = "OK";
    }
    catch (Failure e) { res.code = e.code; res.reason = e.getMessage(); }
    catch (Exception e) { res.code = 400; res.reason = e.toString(); }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    res.writeBinary(out);
    return out.toByteArray();
  }

  private static final class Failure extends Exception
  {
    Failure(int code, String msg) { super(msg); this.code = code; }
    final int code;
  }

  /** The component and property the uri names */
  private Object[] point(String uri) throws Failure
  {
    int dot = uri.indexOf('.');
    try
    {
      Comp c = app.lookup(Integer.parseInt(uri.substring(0, dot)));
      Slot s = c == null ? null : c.type.slot(Integer.parseInt(uri.substring(dot + 1)));
      if (s != null && !s.isAction()) return new Object[] { c, s };
    }
    catch (RuntimeException e) { }
    throw new Failure(404, "not found: " + uri);
  }

  private Obj get(String uri) throws Failure
  {
    Object[] p = point(uri);
    return toObix((Slot)p[1], app.get((Comp)p[0], (Slot)p[1]));
  }

  private Obj put(String uri, byte[] body) throws Exception
  {
    Object[] p = point(uri);
    Comp c = (Comp)p[0];
    Slot s = (Slot)p[1];
    Obj obj = BinObixDecoder.fromBytes(body);
    if (obj.getBinCode() != kind(s)) throw new Failure(400, "type mismatch: " + obj.getElement() + " for " + s.type);
    Value v;
    if (obj.isNull() && s.type.id == Constants.boolId) v = sedona.Bool.NULL;
    else if (s.type.id == Constants.bufId && s.isAsStr()) { Buf b = new Buf(); b.str(obj.getStr()); v = b; }
    else v = s.def.decodeString(obj.toDisplayString());
    if (DeviceApp.isClock(c, s)) app.setClock(((sedona.Long)v).val);
    else c.set(s, v);
    sox.changed(c, s);
    return toObix(s, app.get(c, s));
  }

  private byte[] batch(byte[] body) throws IOException
  {
    ByteArrayInputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int code = in.read(); code >= 0; code = in.read())
    {
      ByteArrayOutputStream uri = new ByteArrayOutputStream();
      for (int b = in.read(); b > 0; b = in.read()) uri.write(b);
      Obj obj;
      try
      {
        if (code != 1) throw new Failure(161, "not implemented");
        obj = get(new String(uri.toByteArray(), StandardCharsets.UTF_8));
        out.write(64);
      }
      catch (Failure e)
      {
        obj = new Str(e.getMessage());
        out.write(e.code == 404 ? 132 : e.code == 161 ? 161 : 128);
      }
      out.write(BinObixEncoder.toBytes(obj));
      out.write(0);
    }
    return out.toByteArray();
  }

  /** The oBIX kind (BinObix code) a property travels as */
  private static int kind(Slot s)
  {
    switch (s.type.id)
    {
      case Constants.boolId: return BinObix.BOOL;
      case Constants.byteId: case Constants.shortId: case Constants.intId: case Constants.longId: return BinObix.INT;
      case Constants.floatId: case Constants.doubleId: return BinObix.REAL;
      default: return BinObix.STR;
    }
  }

  private static Obj toObix(Slot s, Value v)
  {
    Obj obj;
    switch (kind(s))
    {
      case BinObix.BOOL: obj = new Bool(((sedona.Bool)v).val); break;
      case BinObix.INT:  obj = new Int(java.lang.Long.parseLong(v.encodeString())); break;
      case BinObix.REAL: obj = new Real(java.lang.Double.parseDouble(v.encodeString())); break;
      default:
        String text = v.encodeString();
        if (v instanceof Buf && s.isAsStr())
        {
          byte[] b = ((Buf)v).trim();
          int n = 0;
          while (n < b.length && b[n] != 0) n++;
          text = new String(b, 0, n, StandardCharsets.UTF_8);
        }
        obj = new Str(text);
    }
    obj.setNull(v.isNull());
    return obj;
  }

  private final DeviceApp app;
  private final SoxServer sox;
}
