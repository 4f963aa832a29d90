package com.tridium.sedonanet.driver.point;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sedonanet.driver.BSedonaCommConfig;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.BSedonaNetwork;
import com.tridium.sedonanet.driver.TestStation;

import java.io.File;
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
    ext.setString(BSedonaProxyExt.tuningPolicyName, "chopan", null);
    p.setProxyExt(ext);
    dev.getPoints().add(name, p);
    p.lease(0, 600000L);
    return p;
  }

  static void waitUntil(BooleanSupplier ok, String what) throws Exception
  {
    for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(ok.getAsBoolean(), what);
  }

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
    BBooleanPoint fan = point("fan", new BBooleanPoint(), "8.1");
    String[] names = { "mode", "count", "setpoint", "energy", "temp", "flow" };
    BNumericPoint[] nums = new BNumericPoint[names.length];
    for (int i = 0; i < names.length; i++) nums[i] = point(names[i], new BNumericPoint(), (9 + i) + ".1");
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
    assertTrue(((BSedonaProxyExt)missing.getProxyExt()).getFaultCause().contains("13.9"));

    // a change made over Sox reaches the batched point
    SoxClient sox = dev.makeSoxClient(true);
    sox.connect();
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
    waitUntil(() -> num(p) == 1200, "read first: " + p.getOutStatusValue());
    p.set(BDouble.make(42));
    waitUntil(() -> kitchen.get("points/count", "out").equals("42"), "device has " + kitchen.get("points/count", "out"));
    waitUntil(() -> num(p) == 42, "point reads back: " + p.getOutStatusValue());
    waitUntil(() -> num(watched) == 42, "a Sox event point sees the put: " + watched.getOutStatusValue());
  }

  @Test
  public void readTimesOutThenRecovers() throws Exception
  {
    BSedonaCommConfig cc = net.getCommConfig();
    int count = cc.getRetryCount(), time = cc.getRetryTime();
    cc.setRetryCount(0);
    cc.setRetryTime(300);
    kitchen.setSilent(true);
    try
    {
      BStringPoint p = point("raw", new BStringPoint(), "15.1");
      waitUntil(() -> p.getOutStatusValue().getStatus().isFault(), "times out: " + p.getOutStatusValue());
      kitchen.setSilent(false);
      waitUntil(() -> p.getOutStatusValue().getStatus().isOk()
        && ((BStatusString)p.getOutStatusValue()).getValue().equals(kitchen.get("points/raw", "out")), "recovers: " + p.getOutStatusValue());
    }
    finally
    {
      kitchen.setSilent(false);
      cc.setRetryCount(count);
      cc.setRetryTime(time);
    }
  }
}
