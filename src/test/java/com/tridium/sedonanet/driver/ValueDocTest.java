/*
 * Builds a network that is never mounted in a station, with one device carrying extra slots and a
 * name full of quotes, angle brackets and an ampersand, plus a chopan tuning policy, then marshals
 * it with ValueDocEncoder and reads it back with ValueDocDecoder. The copy must be equivalent as a
 * whole and keep the device's address, password and the policy's comm type.
 */
package com.tridium.sedonanet.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tridium.sedonanet.driver.point.BSedonaPointComm;
import com.tridium.sedonanet.driver.point.BSedonaTuningPolicy;

import javax.baja.io.ValueDocDecoder;
import javax.baja.io.ValueDocEncoder;
import javax.baja.naming.BOrd;
import javax.baja.sys.BDouble;

import org.junit.jupiter.api.Test;

import example.SedonaStation;

/** A network written as a document and read back, as the Sox gateway's channel and the bog files carry components */
public class ValueDocTest
{
  @Test
  public void decodeGivesAnEquivalentComponent() throws Exception
  {
    BSedonaNetwork net = new BSedonaNetwork();
    BSedonaDevice d = SedonaStation.device("127.0.0.2");
    d.setEnabled(false);
    d.add("app", BOrd.make("file:^apps/kitchen.sax"));
    d.add("scale", BDouble.make(2.5));
    // The name holds characters the document has to escape, so it checks escaping on the way out
    // and back.
    net.add("dev \"1\" <a&b>", d);
    BSedonaTuningPolicy policy = new BSedonaTuningPolicy();
    policy.setCommType(BSedonaPointComm.chopan);
    net.getTuningPolicies().add("fast", policy);

    BSedonaNetwork back = (BSedonaNetwork)ValueDocDecoder.unmarshal(ValueDocEncoder.marshal(net));

    assertTrue(back.equivalent(net));
    BSedonaDevice d2 = (BSedonaDevice)back.get("dev \"1\" <a&b>");
    assertEquals("127.0.0.2", d2.getAddress().getIp());
    // The password SedonaStation.device sets survives the round trip.
    assertEquals("pw", d2.getCredentials().getPassword().getString());
    assertEquals(BSedonaPointComm.chopan, ((BSedonaTuningPolicy)back.getTuningPolicies().get("fast")).getCommType());
  }
}
