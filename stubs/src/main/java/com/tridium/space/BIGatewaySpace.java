// Stand-in for Niagara's com.tridium.space.BIGatewaySpace: a space opened through a gateway.
package com.tridium.space;

import javax.baja.sys.BInterface;

public interface BIGatewaySpace extends BInterface
{
  public BGateway getGateway();
}
