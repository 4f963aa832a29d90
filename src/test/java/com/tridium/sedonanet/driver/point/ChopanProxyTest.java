/*
 * Runs one kitchen app and a network whose chopan tuning policy, made by makeChopan with fast
 * polling, is added before the device and before start. point attaches a proxy ext with a CHoPAN
 * address and that policy, adds the point under the shared device and leases it so it is polled;
 * waitUntil then waits for the point's value or status to match the device's. Tests share the
 * device and the points they add; those changing retry settings or the device's silence put them
 * back in finally. The last test skips the app and answers from a raw UDP socket, out of order.
 */
package com.tridium.sedonanet.driver.point;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sedonanet.driver.BSedonaCommConfig;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.BSedonaNetwork;
import com.tridium.sedonanet.driver.TestStation;

import com.tridium.sedonanet.driver.BSedonaAddress;
import com.tridium.sedonanet.driver.comm.TimeOutException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BDouble;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.web.WebReq;
import sedona.web.WebRes;
import sedonadevice.SedonaDevice;

/** Proxy points under the chopan tuning policy, against a device stand-in's CHoPAN side */
public class ChopanProxyTest
{
  @TempDir static File dir;
  static TestStation ts;
  static SedonaDevice kitchen;
  static BSedonaNetwork net;
  static BSedonaDevice dev;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    net = ts.net;
    kitchen = ts.open("127.0.0.20", "kitchen.sax");
    // The policy is added before the device and before start, so it exists when points name it.
    BSedonaTuningPolicy chopan = BSedonaTuningPolicy.makeChopan();
    chopan.setPollFrequency(BPollFrequency.fast);
    net.getTuningPolicies().add("chopan", chopan);
    dev = ts.add("kitchen", "127.0.0.20");
    ts.start();
  }

  @AfterAll
  static void stop() { ts.stop(); }

  /** A point under the device with a CHoPAN proxy ext on that address, subscribed */
  static <P extends BControlPoint> P point(String name, P p, String address)
  {
    BSedonaProxyExt ext = new BSedonaProxyExt();
    ext.setAddress(address);
    // The policy is chosen by name through the ext's string slot.
    ext.setString(BSedonaProxyExt.tuningPolicyName, "chopan", null);
    p.setProxyExt(ext);
    dev.getPoints().add(name, p);
    // A lease of 600000 ms, ten minutes, keeps the point subscribed for the rest of the run.
    p.lease(0, 600000L);
    return p;
  }

  static void waitUntil(BooleanSupplier ok, String what) throws Exception
  {
    // Polls up to 200 × 50 ms, about 10 s; the message is built when the call is made, so on
    // failure it shows the point's state from before the wait.
    for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(ok.getAsBoolean(), what);
  }

  /**
   * Throws ClassCastException if the point's out is not numeric.
   */
  static double num(BControlPoint p) { return ((BStatusNumeric)p.getOutStatusValue()).getValue(); }

  @Test
  public void stringPointIsPolledWithGet() throws Exception
  {
    BStringPoint p = point("label", new BStringPoint(), "16.1");
    waitUntil(() -> ((BStatusString)p.getOutStatusValue()).getValue().equals(kitchen.get("points/label", "out"))
      && p.getOutStatusValue().getStatus().isOk(), "" + p.getOutStatusValue());
  }

  @Test
  public void otherPointsAreBatched() throws Exception
  {
    // Fan at 8.1, then the six numeric points at 9.1 to 14.1 in name order, so temp, the fifth,
    // sits at 13.1.
    BBooleanPoint fan = point("fan", new BBooleanPoint(), "8.1");
    String[] names = { "mode", "count", "setpoint", "energy", "temp", "flow" };
    BNumericPoint[] nums = new BNumericPoint[names.length];
    for (int i = 0; i < names.length; i++) nums[i] = point(names[i], new BNumericPoint(), (9 + i) + ".1");
    // Same component as temp but slot 9, which the device lacks.
    BNumericPoint missing = point("missing", new BNumericPoint(), "13.9");
    for (int i = 0; i < names.length; i++)
    {
      final int n = i;
      waitUntil(() -> num(nums[n]) == Double.parseDouble(kitchen.get("points/" + names[n], "out")), names[i] + " " + nums[i].getOutStatusValue());
      assertTrue(nums[i].getOutStatusValue().getStatus().isOk(), names[i] + " " + nums[i].getOutStatusValue());
    }
    waitUntil(() -> ((BStatusBoolean)fan.getOutStatusValue()).getValue(), "fan " + fan.getOutStatusValue());
    // a slot the device lacks fails alone, in the batch of the others
    waitUntil(() -> missing.getOutStatusValue().getStatus().isFault(), "no slot 9: " + missing.getOutStatusValue());
    // The fault cause names the address that failed.
    assertTrue(((BSedonaProxyExt)missing.getProxyExt()).getFaultCause().contains("13.9"));

    // a change made over Sox reaches the batched point
    SoxClient sox = dev.makeSoxClient(true);
    sox.connect();
    // Component 13 is temp's, so writing its out should reach nums[4].
    SoxComponent temp = sox.load(13);
    sox.write(temp, temp.slot("out"), sedona.Float.make(30.5f));
    sox.close();
    waitUntil(() -> num(nums[4]) == 30.5, "temp follows the device: " + nums[4].getOutStatusValue());
  }

  @Test
  public void writeGoesAsPut() throws Exception
  {
    BNumericPoint watched = point("watched", new BNumericPoint(), "10.1");
    ((BSedonaProxyExt)watched.getProxyExt()).setString(BSedonaProxyExt.tuningPolicyName, "soxEvent", null);
    BNumericWritable p = point("written", new BNumericWritable(), "10.1");
    // The count starts at 1200 in the kitchen app, which must be read before the write.
    waitUntil(() -> num(p) == 1200, "read first: " + p.getOutStatusValue());
    p.set(BDouble.make(42));
    // The put sets the device's count out to 42.
    waitUntil(() -> kitchen.get("points/count", "out").equals("42"), "device has " + kitchen.get("points/count", "out"));
    waitUntil(() -> num(p) == 42, "point reads back: " + p.getOutStatusValue());
    waitUntil(() -> num(watched) == 42, "a Sox event point sees the put: " + watched.getOutStatusValue());
  }

  /** Sets the comm config's retry count and time; returns the old ones */
  static int[] retries(int count, int time)
  {
    BSedonaCommConfig cc = net.getCommConfig();
    // The old count and time come first and second, as callers pass them back.
    int[] old = { cc.getRetryCount(), cc.getRetryTime() };
    cc.setRetryCount(count);
    cc.setRetryTime(time);
    return old;
  }

  @Test
  public void readTimesOutThenRecovers() throws Exception
  {
    // No retries and a 300 ms wait, with the device silent, so the first reads time out.
    int[] old = retries(0, 300);
    kitchen.setSilent(true);
    try
    {
      BStringPoint p = point("raw", new BStringPoint(), "15.1");
      waitUntil(() -> p.getOutStatusValue().getStatus().isFault(), "times out: " + p.getOutStatusValue());
      // Once silence is lifted, the next polls succeed and clear the fault.
      kitchen.setSilent(false);
      waitUntil(() -> p.getOutStatusValue().getStatus().isOk()
        && ((BStatusString)p.getOutStatusValue()).getValue().equals(kitchen.get("points/raw", "out")), "recovers: " + p.getOutStatusValue());
    }
    finally
    {
      kitchen.setSilent(false);
      retries(old[0], old[1]);
    }
  }

  static WebReq get(String xid)
  {
    WebReq req = new WebReq();
    req.uri = "16.1";
    // Each request carries its own transaction id so a reply can be matched to it.
    req.set("Transaction-Id", xid);
    return req;
  }

  @Test
  public void lateReplyIsNotTakenForTheNextRequest() throws Exception
  {
    int[] old = retries(0, 500);
    // Bound to a loopback address on a free port, which becomes the CHoPAN port of the address
    // below.
    try (DatagramSocket slow = new DatagramSocket(new InetSocketAddress("127.0.0.21", 0)))
    {
      BSedonaAddress a = new BSedonaAddress("127.0.0.21", 1876, slow.getLocalPort());
      // Nothing answers yet, so with no retries the first request times out after 500 ms and stays
      // queued in the socket.
      assertThrows(TimeOutException.class, () -> net.chopanComm().send(a, get("1")));
      // a device that answers the first request only once the second has come
      new Thread(() -> {
        try
        {
          DatagramPacket p = new DatagramPacket(new byte[500], 500);
          slow.receive(p);
          // The first receive takes the queued request 1, the second waits for request 2.
          slow.receive(p);
          for (String xid : new String[] { "1", "2" })
          {
            WebRes res = new WebRes();
            res.code = 200;
            res.set("Transaction-Id", xid);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            res.writeBinary(out);
            // Both replies go to the sender of the last packet received, id 1 first, then 2 after
            // 100 ms.
            slow.send(new DatagramPacket(out.toByteArray(), out.size(), p.getSocketAddress()));
            Thread.sleep(100);
          }
        }
        catch (Exception e) { }
      }).start();
      // The late reply 1 must be skipped, and only the reply carrying id 2 is returned.
      assertEquals("2", net.chopanComm().send(a, get("2")).get("Transaction-Id"));
    }
    finally { retries(old[0], old[1]); }
  }
}
