/*
 * Carries a delete of Sedona components as a framed list of their integer handles and rebuilds the
 * mark from that list on the other side. The constructor captures each marked component's id,
 * write emits the frame, and toMark reads it back and resolves each handle through a
 * BSoxGatewaySpace.
 */
package com.tridium.sedonanet.soxgw;

import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.sys.transfer.DeleteOp;
import com.tridium.sys.transfer.TransferStrategy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.space.BComponentSpace;
import javax.baja.space.Mark;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class FoxSoxDeleteOp extends DeleteOp
{
  static public Mark toMark(BSoxGatewaySpace s, InputStream in) throws Exception
  {
    DataInputStream i = new DataInputStream(in);

    // The frame is MAGIC_1, version 1, the count, one int handle per component, then MAGIC_END;
    // deleting ids 5 and 9 writes six ints, 24 bytes. A wrong magic or version stops with
    // IOException.
    if (i.readInt() != MAGIC_1) throw new IOException("Invalid magic 1");
    if (i.readInt() != 1)   throw new IOException("Invalid version");
    int size = i.readInt();
    BObject[] results = new BObject[size];
    for (int j = 0; j < size; ++j)
    {
      BSedonaComponent comp =  (BSedonaComponent)s.resolveByHandle(new Integer(i.readInt()));
      results[j] = comp;
    }
    if (i.readInt() != MAGIC_END) throw new IOException("Invalid magic end");
    return new Mark(results);
  }

  public void write(OutputStream out) throws Exception
  {
    DataOutputStream o = new DataOutputStream(out);

    o.writeInt(MAGIC_1);
    o.writeInt(1);
    o.writeInt(size);
    for (int j = 0; j < size; ++j)
      o.writeInt(deleteHandles[j]);
    o.writeInt(MAGIC_END);
    o.flush();
  }

  public FoxSoxDeleteOp(Mark mark, Context cx)
  {
    super();
    this.space = (BComponentSpace)TransferStrategy.toSpace(mark);
    this.mark  = mark;
    this.cx    = cx;

    size = mark.size();
    deleteHandles = new int[size];

    for (int i = 0; i < size; ++i)
    {
      BSedonaComponent kid = (BSedonaComponent)mark.getValue(i);
      // Each mark value must be a BSedonaComponent, or the cast throws.
      deleteHandles[i] = kid.s().id();
    }
  }

  protected final int size;
  protected int undoId = -1;
  protected final Mark mark;
  protected final Context cx;
  protected final int[] deleteHandles;

  public final static int MAGIC_1   = 0x00F00F00;
  public final static int MAGIC_END = 0x0000F00F;
}
