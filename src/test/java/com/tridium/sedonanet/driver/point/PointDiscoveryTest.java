package com.tridium.sedonanet.driver.point;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.BSedonaNetwork;
import com.tridium.sedonanet.driver.TestStation;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sedona.Facets;
import sedona.Slot;
import sedona.offline.OfflineApp;
import sedona.xml.XParser;
import sedonac.CompilerLog;

/** Point discovery: online over Sox, and offline from .sax and .sab app files */
public class PointDiscoveryTest
{
  @TempDir static File dir;
  static TestStation ts;
  static File sax;
  static BStation station;
  static BSedonaNetwork net;
  static BSedonaDevice dev;

  @BeforeAll
  static void start() throws Exception
  {
    ts = new TestStation(dir);
    station = ts.station;
    net = ts.net;
    // The sax path below assumes that open leaves kitchen.sax in dir, since the offline test reads
    // the file from there.
    ts.open("127.0.0.10", "kitchen.sax");
    sax = new File(dir, "kitchen.sax");
    // Registers the device proxy under the name kitchen at the same address the device opened on;
    // online discovery talks to that address.
    dev = ts.add("kitchen", "127.0.0.10");
    ts.start();
  }

  @AfterAll
  static void stop() { ts.stop(); }

  /** The entries of the tree by "component.slot" */
  static HashMap<String, BSedonaPointEntry> entries(BSedonaPointEntry e, HashMap<String, BSedonaPointEntry> acc)
  {
    // Component entries only group slots and are left out. Each slot entry is keyed by its default
    // proxy name, so two entries with the same name would overwrite each other and lower the
    // count.
    if (!e.isComponentEntry()) acc.put(e.getDefaultProxyName(), e);
    // Recurses through every child whatever its kind, so slots under deeper components are reached
    // too.
    for (BSedonaPointEntry k : e.getChildren()) entries(k, acc);
    return acc;
  }

  /** The kitchen app's slots, as discovery must list them */
  static void checkKitchen(BSedonaPointEntry root)
  {
    HashMap<String, BSedonaPointEntry> m = entries(root, new HashMap<>());
    assertEquals("app", root.getCompName());
    // one entry per slot but the first (meta) of each component: app 5, plat 2, users 3 + 3, time 4, points 7 * 4 + 1 + 2
    assertEquals(48, m.size(), m.keySet().toString());
    // The address reads componentId.slotId: for setpoint.def, 11.2 means component 11, slot 2.
    BSedonaPointEntry def = m.get("setpoint.def");
    assertEquals("11.2", def.getAddress());
    assertEquals(4, def.getDataType());
    assertTrue(def.isConfig());
    assertEquals("-1000", def.getFacets().get("min").toString());
    assertEquals("1000", def.getFacets().get("max").toString());
    BSedonaPointEntry set = m.get("temp.set");
    assertTrue(set.isAction());
    assertEquals(6, set.getDataType());
    assertTrue(m.get("label.label").getReadonly());
    assertTrue(m.get("label.label").isAsStr());
    assertFalse(m.get("flow.out").getReadonly());
    assertFalse(m.get("flow.out").isConfig());
    // The app root's appName is looked up by the component name the earlier assertion fixed, and
    // must carry type id 101.
    assertEquals(101, m.get(root.getCompName() + ".appName").getDataType());
  }

  @Test
  public void onlineDiscoveryListsEverySlot() throws Exception
  {
    // Submits an online discovery job for the device's points and gets back an ord, which is
    // resolved against the station to reach the running job.
    BOrd ord = dev.getPoints().submitPointDiscoveryJob(new BSedonaPointDiscoveryConfig(BSedonaPointDiscoveryType.online));
    BJob job = (BJob)ord.get(station);
    // Checks up to 300 times, 50 ms apart (about 15 seconds), and stops as soon as the job is no
    // longer alive. A timeout falls through to the state assertion, which then fails.
    for (int i = 0; i < 300 && job.isAlive(); i++) Thread.sleep(50);
    assertEquals(BJobState.success, job.getJobState());
    // The discovered tree hangs off the job as its first BSedonaPointEntry child.
    checkKitchen((BSedonaPointEntry)job.getChildren(BSedonaPointEntry.class)[0]);
  }

  @Test
  public void offlineDiscoveryReadsSaxAndSab() throws Exception
  {
    // Offline discovery reads whatever file the file ord names; the first argument is passed as
    // null here.
    checkKitchen(BSedonaDiscoverPointsJob.discoverFromFile(null, BOrd.make("file:" + sax.getAbsolutePath())));
    // Parses the same .sax and compiles it to a .sab, printing compiler output to stdout, so both
    // offline formats are checked against one app.
    File sab = new LocalSedonaEnv().buildApp(XParser.make(sax).parse(), new CompilerLog(System.out));
    checkKitchen(BSedonaDiscoverPointsJob.discoverFromFile(null, BOrd.make("file:" + sab.getAbsolutePath())));
    sab.delete();
  }

  @Test
  public void typeIdsConvertBetweenSoxAndChopan()
  {
    // Each index pairs a Sox type id with the Chopan id it converts to and the Sox id that
    // converting back yields. Several Sox ids share one Chopan id, so the round trip is not the
    // identity: sox 3 gives 0xC0, which gives back 4.
    int[] sox = { -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 101 };
    int[] chopan = { -1, 0, 0x80, 0xC0, 0xC0, 0xC0, 0xC0, 0x100, 0x100, 0x140, 0x140 };
    int[] back = { -1, 0, 1, 4, 4, 4, 4, 7, 7, 8, 8 };
    for (int i = 0; i < sox.length; i++)
    {
      assertEquals(chopan[i], SedPntUtil.sox2Chopan(sox[i]), "sox " + sox[i]);
      assertEquals(back[i], SedPntUtil.chopan2Sox(chopan[i]), "chopan " + chopan[i]);
    }
    // An address is parsed as componentId.propId: "12.3" gives component 12 and prop 3.
    assertEquals(12, SedPntUtil.getComponentId("12.3"));
    assertEquals(3, SedPntUtil.getPropId("12.3"));
    // Non-numeric parts give -1 for both the component id and the prop id.
    assertEquals(-1, SedPntUtil.getComponentId("a.b"));
    assertEquals(-1, SedPntUtil.getPropId("a.b"));
  }

  /** An entry of a slot of that value type with min and max facets */
  static BSedonaPointEntry entry(OfflineApp app, String type, sedona.Value min, sedona.Value max)
  {
    // The LinkedHashMap keeps the facets in the order they are inserted: min, max, unit, readonly.
    LinkedHashMap<String, sedona.Value> f = new LinkedHashMap<>();
    f.put("min", min);
    f.put("max", max);
    f.put("unit", sedona.Str.make("kW"));
    f.put("readonly", sedona.Bool.make(true));
    // The def slot's value type comes from the app schema, so each point type supplies its own
    // value type.
    Slot def = app.schema.type(type).slot("def");
    // The new slot has id 2 under component 5, so its address reads 5.2; the CONFIG flag marks it
    // as a config property.
    return new BSedonaPointEntry("c", 5, new Slot(2, "def", def.type, Slot.CONFIG, new Facets(f), null));
  }

  @Test
  public void entryFacetsFollowTheSlotType() throws Exception
  {
    // Decodes the kitchen app straight from the .sax to get its schema, with no device involved.
    OfflineApp app = OfflineApp.decodeAppXml("kitchen.sax", new FileInputStream(sax));
    BFacets l = entry(app, "control::LongPoint", sedona.Long.make(-1), sedona.Long.make(123456789012L)).getFacets();
    // A long max keeps its full 64-bit value as a BLong rather than being narrowed.
    assertEquals(BLong.make(123456789012L), l.get("max"));
    BFacets d = entry(app, "control::FloatPoint", sedona.Float.make(-1.5f), sedona.Float.make(2.5f)).getFacets();
    // Float facets come out as BDouble; -1.5 is exact in both types.
    assertEquals(BDouble.make(-1.5), d.get("min"));
    BSedonaPointEntry e = entry(app, "control::ShortPoint", sedona.Short.make(-3), sedona.Short.make(3));
    // Short facets become BInteger.
    assertEquals(BInteger.make(-3), e.getFacets().get("min"));
    assertEquals("kW", e.getFacets().get("unit").toString());
    assertEquals("5.2", e.getAddress());
    // readonly comes from the readonly facet, and config comes from the slot's CONFIG flag.
    assertTrue(e.getReadonly());
    assertTrue(e.isConfig());
  }
}
