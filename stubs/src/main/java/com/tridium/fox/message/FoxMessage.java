// Stand-in for Niagara's com.tridium.fox.message.FoxMessage: a keyed message, names to values
// (strings, ints, longs, booleans, blobs, nested messages); a name may repeat to make a list.
// It encodes itself to a stream and back for Fox circuits.
package com.tridium.fox.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class FoxMessage extends FoxTuple
{
  public FoxMessage() { super(null); }
  public FoxMessage(String name) { super(name); }

////////////////////////////////////////////////////////////////
// Add
////////////////////////////////////////////////////////////////

  public void add(String name, String v) { tuples.add(new Value(name, v)); }
  public void add(String name, int v) { tuples.add(new Value(name, v)); }
  public void add(String name, long v) { tuples.add(new Value(name, v)); }
  public void add(String name, boolean v) { tuples.add(new Value(name, v)); }
  public void add(String name, byte[] v) { tuples.add(new Value(name, v)); }

  /** Add a nested message under the name */
  public void add(String name, FoxMessage msg)
  {
    msg.name = name.intern();
    tuples.add(msg);
  }

  /** Add a nested message under its own name */
  public void add(FoxMessage msg) { tuples.add(msg); }

////////////////////////////////////////////////////////////////
// Get
////////////////////////////////////////////////////////////////

  public String getString(String name) { return (String)value(name, true, null); }
  public String getString(String name, String def) { return (String)value(name, false, def); }
  public int getInt(String name) { return (Integer)value(name, true, null); }
  public boolean getBoolean(String name) { return (Boolean)value(name, true, null); }
  public boolean getBoolean(String name, boolean def) { return (Boolean)value(name, false, def); }
  public long getTime(String name) { return (Long)value(name, true, null); }
  public byte[] getBlob(String name) { return (byte[])value(name, true, null); }
  public byte[] getBlob(String name, byte[] def) { return (byte[])value(name, false, def); }

  /** All the tuples of that name, in the order added */
  public FoxTuple[] list(String name)
  {
    ArrayList<FoxTuple> acc = new ArrayList<>();
    for (FoxTuple t : tuples) if (t.name.equals(name)) acc.add(t);
    return acc.toArray(new FoxTuple[0]);
  }

  /** All the string values of that name, in the order added */
  public String[] listStrings(String name)
  {
    ArrayList<String> acc = new ArrayList<>();
    for (FoxTuple t : tuples)
      if (t.name.equals(name) && t instanceof Value && ((Value)t).value instanceof String) acc.add((String)((Value)t).value);
    return acc.toArray(new String[0]);
  }

  private Object value(String name, boolean required, Object def)
  {
    for (FoxTuple t : tuples)
      if (t.name.equals(name) && t instanceof Value) return ((Value)t).value;
    if (required) throw new IllegalStateException("missing '" + name + "' in fox message '" + this.name + "'");
    return def;
  }

////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

  /** Write the message: name, count, then each tuple as its kind, then a nested message or name and value */
  public void encode(DataOutput out) throws IOException
  {
    writeStr(out, name);
    out.writeInt(tuples.size());
    for (FoxTuple t : tuples)
    {
      if (t instanceof FoxMessage) { out.writeByte('m'); ((FoxMessage)t).encode(out); continue; }
      Object v = ((Value)t).value;
      if (v == null) { out.writeByte('0'); writeStr(out, t.name); }
      else if (v instanceof String) { out.writeByte('s'); writeStr(out, t.name); writeStr(out, (String)v); }
      else if (v instanceof Integer) { out.writeByte('i'); writeStr(out, t.name); out.writeInt((Integer)v); }
      else if (v instanceof Long) { out.writeByte('l'); writeStr(out, t.name); out.writeLong((Long)v); }
      else if (v instanceof Boolean) { out.writeByte('b'); writeStr(out, t.name); out.writeBoolean((Boolean)v); }
      else { byte[] b = (byte[])v; out.writeByte('z'); writeStr(out, t.name); out.writeInt(b.length); out.write(b); }
    }
  }

  /** Read a message written by encode */
  public static FoxMessage decode(DataInput in) throws IOException
  {
    FoxMessage msg = new FoxMessage(readStr(in));
    int n = in.readInt();
    for (int i=0; i<n; ++i)
    {
      int kind = in.readByte();
      if (kind == 'm') { msg.tuples.add(decode(in)); continue; }
      String name = readStr(in);
      Object v;
      switch (kind)
      {
        case '0': v = null; break;
        case 's': v = readStr(in); break;
        case 'i': v = in.readInt(); break;
        case 'l': v = in.readLong(); break;
        case 'b': v = in.readBoolean(); break;
        case 'z': byte[] b = new byte[in.readInt()]; in.readFully(b); v = b; break;
        default: throw new IOException("bad fox tuple kind");
      }
      msg.tuples.add(new Value(name, v));
    }
    return msg;
  }

  private static void writeStr(DataOutput out, String s) throws IOException
  {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    out.writeInt(b.length);
    out.write(b);
  }

  private static String readStr(DataInput in) throws IOException
  {
    byte[] b = new byte[in.readInt()];
    in.readFully(b);
    return new String(b, StandardCharsets.UTF_8);
  }

  public String toString() { return "FoxMessage " + name + " (" + tuples.size() + " tuples)"; }

  /** A named plain value */
  static final class Value extends FoxTuple
  {
    Value(String name, Object value) { super(name); this.value = value; }
    final Object value;
  }

  private final ArrayList<FoxTuple> tuples = new ArrayList<>();
}
