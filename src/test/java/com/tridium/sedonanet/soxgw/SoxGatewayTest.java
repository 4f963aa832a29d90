package com.tridium.sedonanet.soxgw;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.nsedona.sox.NSoxSocket;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.TestStation;
import com.tridium.sys.transfer.DeleteOp;

import java.io.File;
import java.net.InetAddress;

import javax.baja.naming.BOrd;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sedona.Buf;
import sedona.Int;
import sedona.Short;
import sedona.Value;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.sox.SoxFile;
import sedonadevice.SedonaDevice;

/** The Sox gateway space of a device, on the station and from a Workbench-side Fox session */
public class SoxGatewayTest
{
  @TempDir static File dir;
  static TestStation ts;
  static SedonaDevice kitchen;
  static BSedonaDevice dev;
  static BFoxSession session;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    kitchen = ts.open("127.0.0.40", "kitchen.sax");
    dev = ts.add("kitchen", "127.0.0.40");
    ts.start();
    // Pings the device before any test uses its gateway.
    dev.ping();
    // A Fox session over the station's component space provides the session side used by the later
    // tests.
    session = new BFoxSession(ts.station.getComponentSpace());
  }

  @AfterAll
  static void stop()
  {
    session.close();
    ts.stop();
  }

  /** A client of the device's own, for what the device shows */
  static SoxClient sox() throws Exception
  {
    // Each call makes a new connection, which the caller must close.
    SoxClient sox = NSoxSocket.getDefault().makeSoxClient(InetAddress.getByName("127.0.0.40"), 1876, "admin", "pw");
    sox.connect();
    return sox;
  }

  @Test
  public void stationSideLoadsAndFollowsTheApp() throws Exception
  {
    BComponent root = ((BSoxGatewaySpace)dev.getSoxGateway().getGatewaySpace()).getRootComponent();
    // Gateway components load their slots on demand, so root and points are loaded before their
    // children are read.
    root.loadSlots();
    assertEquals("kitchen", root.get("appName").toString());
    BComponent points = (BComponent)root.get("points");
    points.loadSlots();
    BSedonaComponent setpoint = (BSedonaComponent)points.get("setpoint");
    assertEquals(21, ((BInteger)setpoint.get("out")).getInt());

    // Leasing the mirrored setpoint keeps it in use for 60 s, so events from the device update it.
    setpoint.lease(0, 60000);
    SoxClient sox = sox();
    // s() gives the mirrored Sedona component, whose id picks the same component on the device.
    SoxComponent c = sox.load(setpoint.s().id());
    sox.invoke(c, c.slot("set"), Int.make(30));
    sox.close();
    // Waits up to 50 times 50 ms, 2.5 seconds, for the event.
    for (int i = 0; i < 50 && ((BInteger)setpoint.get("out")).getInt() != 30; i++) Thread.sleep(50);
    assertEquals(30, ((BInteger)setpoint.get("out")).getInt(), "the device's event reaches the mirror");
  }

  @Test
  public void workbenchEditsTheAppThroughTheChannel() throws Exception
  {
    // Resolves the device through the session's component space, giving the session-side copy.
    BSedonaDevice wbDev = (BSedonaDevice)BOrd.make("station:|slot:/SedonaNetwork/kitchen").get(session.getComponentSpace());
    BComponent root = (BComponent)wbDev.getSoxGateway().getNavOrd().get(wbDev);
    // On this side the gateway root lives in a BFoxSoxGatewaySpace, which offers the edit calls
    // used below.
    BFoxSoxGatewaySpace space = (BFoxSoxGatewaySpace)root.getComponentSpace();
    root.loadSlots();
    BComponent points = (BComponent)root.get("points");
    points.loadSlots();
    BSedonaComponent fan = (BSedonaComponent)points.get("fan");
    assertEquals("true", fan.get("out").toString());

    // add a component, then link to it
    sedona.Type intPoint = space.getSchema().type("control::IntPoint");
    // One value for each config prop of IntPoint: def gets 7 and every other prop keeps its
    // default.
    Value[] config = new Value[intPoint.configProps().length];
    for (int i = 0; i < config.length; i++)
      config[i] = intPoint.configProps()[i].name.equals("def") ? Int.make(7) : intPoint.configProps()[i].def;
    space.addComponent(((BSedonaComponent)points).s(), intPoint, "extra", config);
    // The device's def is read right after the add, so the add has reached the device by the time
    // it returns.
    assertEquals("7", kitchen.get("points/extra", "def"));
    // sync updates the mirror so that points now holds extra.
    space.sync();
    BSedonaComponent setpoint = (BSedonaComponent)points.get("setpoint"), extra = (BSedonaComponent)points.get("extra");
    space.addLink(setpoint.s(), setpoint.s().slot("out"), extra.s(), extra.s().slot("def"));
    SoxClient sox = sox();
    Buf app = new Buf();
    // Reads app.sax from the device into a buffer to check that the link was saved.
    sox.getFile("app.sax", SoxFile.make(app), null, null);
    sox.close();
    assertTrue(new String(app.trim()).contains("<link from='/points/setpoint.out' to='/points/extra.def'/>"), new String(app.trim()));

    // delete it, undo the delete, then remove it
    DeleteOp op = (DeleteOp)space.fw(112, new Mark(new BObject[] { extra }), null, null, null);
    space.fw(106, op, null, null, null);
    // An empty string from get means the device no longer has that component.
    assertEquals("", kitchen.get("points/extra", "def"));
    assertNull(points.get("extra"));
    space.fw(107, op, null, null, null);
    assertEquals("7", kitchen.get("points/extra", "def"));
    // Syncs again so the restored extra is in the mirror before it is looked up.
    space.sync();
    space.removeComponent(((BSedonaComponent)points.get("extra")).s());
    assertEquals("", kitchen.get("points/extra", "def"));
  }

  @Test
  public void workbenchProxyFollowsTheDevice() throws Exception
  {
    BSedonaDevice wbDev = (BSedonaDevice)BOrd.make("station:|slot:/SedonaNetwork/kitchen").get(session.getComponentSpace());
    BComponent root = (BComponent)wbDev.getSoxGateway().getNavOrd().get(wbDev);
    root.loadSlots();
    BComponent points = (BComponent)root.get("points");
    points.loadSlots();
    BSedonaComponent count = (BSedonaComponent)points.get("count");
    // The session-side proxy must be leased too for the device's events to reach it.
    count.lease(0, 60000);
    SoxClient sox = sox();
    SoxComponent c = sox.load(count.s().id());
    // count's set action takes a Short argument, here 1500.
    sox.invoke(c, c.slot("set"), Short.make(1500));
    sox.close();
    for (int i = 0; i < 50 && ((BInteger)count.get("out")).getInt() != 1500; i++) Thread.sleep(50);
    assertEquals(1500, ((BInteger)count.get("out")).getInt(), "the device's event reaches the Workbench-side proxy");
  }

  @Test
  public void downDeviceCannotBeOpened() throws Exception
  {
    BSedonaDevice absent = ts.add("absent", "127.0.0.41");
    absent.ping();
    BComponent root = ((BSoxGatewaySpace)absent.getSoxGateway().getGatewaySpace()).getRootComponent();
    // Loading the root's slots must throw a RuntimeException whose message starts as checked
    // below.
    Exception e = assertThrows(RuntimeException.class, root::loadSlots);
    assertTrue(e.getMessage().startsWith("could not create sox client"), e.getMessage());
  }
}
