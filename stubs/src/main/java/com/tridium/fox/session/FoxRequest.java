// Stand-in for Niagara's com.tridium.fox.session.FoxRequest: a message to a channel's peer, naming
// a command (interned: channels compare commands by identity).
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

public class FoxRequest extends FoxMessage
{
  public FoxRequest(String command)
  {
    super("req");
    this.command = command.intern();
  }

  public final String command;
}
