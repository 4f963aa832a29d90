// Stand-in for Niagara's com.tridium.fox.session.FoxCircuit: a two-way stream between a channel and
// its peer, opened for one command. In one process it is a pair of piped streams; messages go
// over it length-free (self-delimiting), so raw bytes may follow a message.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FoxCircuit
{
  public FoxCircuit(String command, InputStream in, OutputStream out)
  {
    this.command = command.intern();
    this.in = new DataInputStream(in);
    this.out = new DataOutputStream(out);
  }

  public InputStream getInputStream() { return in; }
  public OutputStream getOutputStream() { return out; }

  public void writeMessage(FoxMessage msg) throws IOException { msg.encode(out); }
  public FoxMessage readMessage() throws IOException { return FoxMessage.decode(in); }
  public void flush() throws IOException { out.flush(); }

  /** Close both directions; closing twice is harmless */
  public void close()
  {
    try { out.close(); } catch (IOException e) { }
    try { in.close(); } catch (IOException e) { }
  }

  public final String command;
  private final DataInputStream in;
  private final DataOutputStream out;
}
