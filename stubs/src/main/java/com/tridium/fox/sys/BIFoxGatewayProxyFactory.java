// Stand-in for Niagara's com.tridium.fox.sys.BIFoxGatewayProxyFactory: a gateway that makes the
// client-side (Fox proxy) space of its gateway space.
package com.tridium.fox.sys;

import com.tridium.space.BGateway;

import javax.baja.space.BSpace;
import javax.baja.sys.BInterface;

public interface BIFoxGatewayProxyFactory extends BInterface
{
  public BSpace makeFoxGatewayProxySpace(BGateway gw);
}
