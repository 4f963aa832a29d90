// Stand-in for Niagara's com.tridium.fox.session.FoxResponse: the message that answers a request.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

public class FoxResponse extends FoxMessage
{
  public FoxResponse(FoxRequest req) { super("rsp"); }
}
