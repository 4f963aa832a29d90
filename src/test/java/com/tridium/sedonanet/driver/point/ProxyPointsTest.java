package com.tridium.sedonanet.driver.point;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.BSedonaNetwork;
import com.tridium.sedonanet.driver.TestStation;

import java.io.File;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BStringWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedonadevice.SedonaDevice;

/** Proxy points of a Sedona device: events, polls, writes, actions and tuning changes */
public class ProxyPointsTest
{
  @TempDir static File dir;
  static TestStation ts;
  static SedonaDevice kitchen;
  static BSedonaNetwork net;
  static BSedonaDevice dev;
  /**
   * The second client writes slots over its own connection, so each change reaches the station
   * from the device's side.
   */
  static SoxClient other;
  static File sax;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    net = ts.net;
    kitchen = ts.open("127.0.0.11", "kitchen.sax");
    sax = new File(dir, "kitchen.sax");
    dev = ts.add("kitchen", "127.0.0.11");
    // A short normal poll rate lets polled points refresh well within await's ten-second window.
    net.getPollScheduler().set("normalRate", BRelTime.make(200));
    net.getMonitor().set("pingFrequency", BRelTime.make(1000));
    // The custom policy is the one tuningChangeMovesPointsBetweenEventsAndPolls switches; other
    // tests name the soxEvent or soxPolled policy.
    net.getTuningPolicies().add("custom", new BSedonaTuningPolicy());
    ts.start();
    dev.ping();  // the session is open before the first point subscribes
    // another Sox client changes the device's app as a user would
    other = com.tridium.nsedona.sox.NSoxSocket.getDefault().makeSoxClient(InetAddress.getByName("127.0.0.11"), 1876, "admin", "pw");
    other.connect();
    // Loads the app tree so that change can look up components by id.
    other.loadApp();
  }

  @AfterAll
  static void stop()
  {
    other.close();
    ts.stop();
  }

  /** A proxy point on the device, as the point manager makes it, subscribed */
  static <T extends BControlPoint> T point(String name, T p, String address, int typeId, boolean config, String policy)
  {
    // Defaults the lease to 600000 ms, ten minutes, which is longer than any test. The point stays
    // in use until removePoints disables it.
    return point(name, p, address, typeId, config, policy, 600000L);
  }

  static <T extends BControlPoint> T point(String name, T p, String address, int typeId, boolean config, String policy, long lease)
  {
    BSedonaProxyExt x = new BSedonaProxyExt();
    x.setAddress(address);
    x.setTypeId(typeId);
    x.setConfig(config);
    // The policy is named by a plain string slot; point passes soxEvent, soxPolled or custom.
    x.set("tuningPolicyName", BString.make(policy));
    p.setProxyExt(x);
    dev.getPoints().add(name, p);
    // The lease keeps the point active for the given milliseconds; unsubscribingStopsEvents relies
    // on a short lease running out.
    p.lease(0, lease);
    return p;
  }

  static void await(String what, BooleanSupplier cond) throws Exception
  {
    // Checks at most 200 times, 50 ms apart (about 10 seconds), then asserts the condition once
    // more so the failure message names what never happened.
    for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(cond.getAsBoolean(), what);
  }

  /** Set a slot of the device's app through the other client */
  static void change(int compId, String slot, sedona.Value v) throws Exception
  {
    // Loads the component by id through the other client, then writes the named slot.
    SoxComponent c = other.load(compId);
    other.write(c, c.slot(slot), v);
  }

  /**
   * Assumes the point's out is a numeric status; for a boolean, enum or string point the cast
   * throws ClassCastException.
   */
  static double num(BControlPoint p) { return ((BStatusNumeric)p.getOutStatusValue()).getValue(); }

  /** Each test's points go, and with them their subscriptions */
  @AfterEach
  void removePoints() throws Exception
  {
    // Every proxy ext is disabled before any point is removed, so the driver drops the
    // subscriptions first.
    for (BComponent p : dev.getPoints().getChildComponents())
      if (p instanceof BControlPoint) ((BControlPoint)p).getProxyExt().set("enabled", BBoolean.FALSE);
    // (the handler of component 5 keeps the slot 9 it lacks: see pointsWithoutSlotOrOfTheWrongTypeFault)
    await("all unsubscribed", () -> IntStream.of(0, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16).noneMatch(dev::isSubscribed));
    // Removes every child of the points folder, not only control points.
    for (BComponent p : dev.getPoints().getChildComponents()) dev.getPoints().remove(p);
  }

  @Test
  public void eventProxiesOfEachType() throws Exception
  {
    // Each point uses soxEvent and reads slot 1 of one component from 8 to 16, covering Sox type
    // ids 1 to 8 and 101. labelText reads slot 2 of the label component as type 8.
    BBooleanPoint fan = point("fan", new BBooleanPoint(), "8.1", 1, false, "soxEvent");
    BEnumPoint mode = point("mode", new BEnumPoint(), "9.1", 2, false, "soxEvent");
    BNumericPoint count = point("count", new BNumericPoint(), "10.1", 3, false, "soxEvent");
    BNumericPoint sp = point("setpoint", new BNumericPoint(), "11.1", 4, false, "soxEvent");
    BNumericPoint energy = point("energy", new BNumericPoint(), "12.1", 5, false, "soxEvent");
    BNumericPoint temp = point("temp", new BNumericPoint(), "13.1", 6, false, "soxEvent");
    BNumericPoint flow = point("flow", new BNumericPoint(), "14.1", 7, false, "soxEvent");
    BStringPoint raw = point("raw", new BStringPoint(), "15.1", 8, true, "soxEvent");
    BStringPoint label = point("label", new BStringPoint(), "16.1", 101, true, "soxEvent");
    BStringPoint text = point("labelText", new BStringPoint(), "16.2", 8, true, "soxEvent");
    // Only labelText is awaited; the assertions that follow expect the other points' values to
    // have arrived by the time it has.
    await("values arrive", () -> text.getOutStatusValue().getStatus().isOk() && ((BStatusString)text.getOutStatusValue()).getValue().equals("Kitchen"));
    assertTrue(((BStatusBoolean)fan.getOutStatusValue()).getValue());
    assertEquals(3, ((BStatusEnum)mode.getOutStatusValue()).getValue().getOrdinal());
    assertEquals(1200, num(count));
    assertEquals(21, num(sp));
    // The 64-bit value converts to the point's double exactly, because 123456789012 is below 2^53.
    assertEquals(123456789012d, num(energy));
    assertEquals(21.5, num(temp));
    assertEquals(3.25, num(flow));
    assertEquals(" cafe01", ((BStatusString)raw.getOutStatusValue()).getValue());
    assertEquals("oven", ((BStatusString)label.getOutStatusValue()).getValue());
    assertTrue(dev.isSubscribed(11));

    // A write to out from the other client must arrive as an event, which shows the subscription
    // to component 11 is live.
    change(11, "out", sedona.Int.make(30));
    await("a change reaches the point", () -> num(sp) == 30);
  }

  @Test
  public void unsubscribingStopsEvents() throws Exception
  {
    // A 3 s lease instead of the default, so the subscription ends during the test.
    BNumericPoint offset = point("offset", new BNumericPoint(), "6.1", 4, true, "soxEvent", 3000);
    await("subscribed", () -> dev.isSubscribed(6) && offset.getOutStatusValue().getStatus().isOk());
    // When the lease runs out, the device must report component 6 as no longer subscribed.
    await("the lease ends: unsubscribed", () -> !dev.isSubscribed(6));
    // With no subscription left, this change must not reach the point, so half a second later it
    // still reads 0.
    change(6, "utcOffset", sedona.Int.make(3600));
    Thread.sleep(500);
    assertEquals(0, num(offset));
  }

  @Test
  public void polledProxyFollowsTheDevice() throws Exception
  {
    // The soxPolled policy reads the value on each poll instead of by subscription.
    BNumericPoint def = point("def", new BNumericPoint(), "13.2", 6, true, "soxPolled");
    await("polled", () -> num(def) == 20);
    // Polled reads must not leave component 13 subscribed.
    assertFalse(dev.isSubscribed(13), "read with 'r', not subscribed");
    change(13, "def", sedona.Float.make(22.75f));
    await("the value follows", () -> num(def) == 22.75);
  }

  @Test
  public void writesSetTheDevicesSlots() throws Exception
  {
    // With config true, each writable point targets a def slot on the device; name writes slot 2
    // of component 0 with type 101.
    BNumericWritable def = point("def", new BNumericWritable(), "11.2", 4, true, "soxEvent");
    BBooleanWritable fan = point("fan", new BBooleanWritable(), "8.2", 1, true, "soxEvent");
    BEnumWritable mode = point("mode", new BEnumWritable(), "9.2", 2, true, "soxEvent");
    BStringWritable name = point("name", new BStringWritable(), "0.2", 101, true, "soxEvent");
    await("subscribed", () -> dev.isSubscribed(0) && dev.isSubscribed(8) && dev.isSubscribed(9) && dev.isSubscribed(11));
    def.set(BDouble.make(42));
    fan.set(BBoolean.TRUE);
    mode.set(BDynamicEnum.make(7));
    name.set(BString.make("Grill"));
    // Reads the device's own slot values as strings by path and slot name; deviceName sits on the
    // app root, whose path is empty.
    await("written", () -> kitchen.get("points/setpoint", "def").equals("42") && kitchen.get("points/fan", "def").equals("true")
      && kitchen.get("points/mode", "def").equals("7") && kitchen.get("", "deviceName").equals("Grill"));
    // The override takes priority over the fallback set earlier, so -5 is written. auto then
    // releases it, and the fallback 42 is written back.
    def.override(BDouble.make(-5));
    await("override written", () -> kitchen.get("points/setpoint", "def").equals("-5"));
    def.auto();
    await("back to the fallback", () -> kitchen.get("points/setpoint", "def").equals("42"));
  }

  @Test
  public void actionPointsInvokeTheDevicesActions() throws Exception
  {
    // The number given to each action point also goes to getValueType for its action: 5 for
    // setSysClock, which takes an argument, and 0 for save, which takes none.
    BSedonaActionPoint clock = new BSedonaActionPoint(5), save = new BSedonaActionPoint(0);
    // The addresses read componentId.slotId: slot 4 of component 6 and slot 3 of component 0.
    clock.setAddress("6.4");
    clock.add("setSysClock", new BNSedonaAction(BNSedonaAction.getValueType(5)));
    save.setAddress("0.3");
    save.add("save", new BNSedonaAction(BNSedonaAction.getValueType(0)));
    dev.getPoints().add("setSysClock", clock);
    dev.getPoints().add("save", save);
    // a day after 2000-01-01Z, in ns
    clock.invoke(clock.getAction("setSysClock"), BDouble.make(86400e9));
    // The test counts the clock as set once it reads below that bound plus one minute.
    await("with an argument", () -> kitchen.clockMillis() < 946771200000L + 60000L);
    // Zeroing the file's modification time lets the save show up as any later timestamp.
    sax.setLastModified(0);
    save.invoke(save.getAction("save"), null);
    await("without", () -> sax.lastModified() > 0);
  }

  @Test
  public void tuningChangeMovesPointsBetweenEventsAndPolls() throws Exception
  {
    // The subscribed wait below needs the fresh custom policy's comm type to be event-based.
    BNumericPoint energy = point("energy", new BNumericPoint(), "12.2", 5, true, "custom");
    BSedonaProxyExt x = (BSedonaProxyExt)energy.getProxyExt();
    await("subscribed", () -> dev.isSubscribed(12) && num(energy) == 0);
    BSedonaTuningPolicy custom = (BSedonaTuningPolicy)net.getTuningPolicies().get("custom");
    // Changing the policy's comm type must move the point over: its subscription ends and the
    // ext's polled flag becomes true.
    custom.setCommType(BSedonaPointComm.soxPolled);
    await("unsubscribed, polled", () -> !dev.isSubscribed(12) && x.polled);
    change(12, "def", sedona.Long.make(5));
    await("the poll reads it", () -> num(energy) == 5);
    // Switching back must subscribe again, and the next change must arrive as an event.
    custom.setCommType(BSedonaPointComm.soxEvent);
    await("subscribed again", () -> dev.isSubscribed(12));
    change(12, "def", sedona.Long.make(6));
    await("the event brings it", () -> num(energy) == 6);
  }

  /**
   * A point counts as faulted only when both its proxy ext status and its out status are fault.
   */
  static boolean fault(BControlPoint p) { return ((BSedonaProxyExt)p.getProxyExt()).getStatus().isFault() && p.getOutStatusValue().getStatus().isFault(); }

  @Test
  public void pointsWithoutSlotOrOfTheWrongTypeFault() throws Exception
  {
    // Four bad points: a slot id that component 5 lacks, component 99 which the test expects
    // absent, an address that is not componentId.slotId, and a slot whose value type does not fit
    // a boolean point.
    BBooleanPoint noSlot = point("noSlot", new BBooleanPoint(), "5.9", 1, false, "soxEvent");
    BNumericPoint noComp = point("noComp", new BNumericPoint(), "99.1", 4, false, "soxPolled");
    BNumericPoint noAddress = point("noAddress", new BNumericPoint(), "flow", 7, false, "soxPolled");
    BBooleanPoint wrongType = point("wrongType", new BBooleanPoint(), "14.1", 7, false, "soxPolled");
    await("all fault", () -> fault(noSlot) && fault(noComp) && fault(noAddress) && fault(wrongType));
    // Only these two fault causes are checked by their text.
    assertEquals("Invalid address", ((BSedonaProxyExt)noAddress.getProxyExt()).getFaultCause());
    assertEquals("Wrong proxy type for Sedona double", ((BSedonaProxyExt)wrongType.getProxyExt()).getFaultCause());
  }

  @Test
  public void failedReadRecovers() throws Exception
  {
    BNumericPoint flow = point("flow", new BNumericPoint(), "14.2", 7, true, "soxPolled");
    await("read", () -> flow.getOutStatusValue().getStatus().isOk());
    // Saves the network's retry settings so finally can restore them, since the network is shared
    // with the other tests.
    int count = net.getCommConfig().getRetryCount(), time = net.getCommConfig().getRetryTime();
    // With no retries and a 300 ms retry time, a silent device quickly shows up as a failed read.
    net.getCommConfig().setRetryCount(0);
    net.getCommConfig().setRetryTime(300);
    try
    {
      // A silent device stops answering, so the next poll fails and the point's status leaves ok.
      kitchen.setSilent(true);
      await("the read fails", () -> !flow.getOutStatusValue().getStatus().isOk());
      kitchen.setSilent(false);
      await("and recovers", () -> flow.getOutStatusValue().getStatus().isOk());
    }
    finally
    {
      // Unsilenced again even if an await failed, so later tests find the device answering.
      kitchen.setSilent(false);
      net.getCommConfig().setRetryCount(count);
      net.getCommConfig().setRetryTime(time);
    }
  }
}
