/*
 * Tests the station's CHoPAN server over UDP on loopback, with one shared TestStation set up once
 * for all tests. The test with Order 1 runs first, while only the licence check has run, and finds
 * the server faulted with its port free. Every later request goes through serve, which starts the
 * server loop directly, and then through send and exchange, which encode a request in the binary
 * layout, send it from a chosen source address and decode the reply. Requests name a component
 * slot as handle.slot. Whether the source address belongs to the network's device decides if
 * writes are allowed and whether that device is marked up.
 */
package com.tridium.sedonanet.chopan;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.TestStation;
import com.tridium.sedonanet.driver.point.BSedonaPointEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.util.BFolder;

import obix.Real;
import obix.io.BinObixDecoder;
import obix.io.BinObixEncoder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import sedona.web.WebReq;
import sedona.web.WebRes;

/** The station's CHoPAN server: its licence check, then, behind it, requests as a device's CHoPAN client sends them */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ChopanServerTest
{
  static final String DEVICE_IP = "127.0.0.60";
  static final int PORT = 1811;
  @TempDir static File dir;
  static TestStation ts;
  static BChopanServer server;
  static BSedonaDevice dev;
  static BNumericWritable sp = new BNumericWritable();

  @BeforeAll
  static void start() throws Exception
  {
    // The points, the device and the server's port and enabled flag are all set before ts.start.
    ts = new TestStation(dir);
    BFolder points = new BFolder();
    points.add("sp", sp);
    points.add("on", new BBooleanPoint());
    ts.station.add("Points", points);
    dev = ts.add("kitchen", DEVICE_IP);
    server = ts.net.getChopanServer();
    server.setEnabled(true);
    server.setPort(PORT);
    ts.start();
  }

  @AfterAll
  static void stop() { ts.stop(); }

  /** Run the server loop as startServer() does once the licence check has passed */
  static synchronized void serve() throws Exception
  {
    if (server.alive) return;
    server.alive = true;
    server.serverThread = new Thread(server::serverLoop);
    server.serverThread.start();
    for (int i = 0; i < 100 && server.ds == null; i++) Thread.sleep(20);
  }

  /** One request from the address, in the binary layout a device's CHoPAN client sends, and its reply */
  static WebRes send(String from, String method, String uri, byte[] body) throws Exception
  {
    serve();
    WebReq req = new WebReq();
    req.method = method;
    req.uri = uri;
    req.body = body;
    // The server is expected to echo this Transaction-Id in its reply.
    req.set("Transaction-Id", "7");
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    req.writeBinary(b);
    return exchange(from, b.toByteArray());
  }

  static WebRes exchange(String from, byte[] data) throws Exception
  {
    // Binding the client socket to the from address makes the packet's source that address, and
    // that is how the server tells the device from a stranger; port 0 takes any free port.
    try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName(from)))
    {
      // With no reply, receive throws after 5 seconds instead of hanging; a reply longer than 1000
      // bytes would be cut short.
      s.setSoTimeout(5000);
      s.send(new DatagramPacket(data, data.length, InetAddress.getByName(from), PORT));
      DatagramPacket p = new DatagramPacket(new byte[1000], 1000);
      s.receive(p);
      WebRes res = new WebRes();
      res.readBinary(new ByteArrayInputStream(p.getData(), 0, p.getLength()));
      return res;
    }
  }

  /**
   * Requests address a slot as the component's handle, a dot and the slot name.
   */
  static String uri(BComponent c, String slot) { return c.getHandle() + "." + slot; }

  @Test @Order(1)
  public void unlicensedServerFaultsAndOpensNoPort() throws Exception
  {
    assertTrue(server.getStatus().isFault());
    assertEquals("CHoPAN server capability not licensed", server.getFaultCause());
    // Binding the port succeeds only if the faulted server left it closed; a BindException would
    // fail the test.
    new DatagramSocket(PORT).close();
    server.setEnabled(false);
    assertTrue(server.getStatus().isDisabled(), "" + server.getStatus());
    server.setEnabled(true);
  }

  @Test
  public void getPutAndPostByOrd() throws Exception
  {
    sp.set("out", new BStatusNumeric(12.5));
    // A GET from an address that is not the device is still answered.
    WebRes res = send("127.0.0.61", "GET", uri(sp, "out"), null);
    assertEquals(200, res.code, res.reason);
    assertEquals("7", res.get("Transaction-Id"));
    assertEquals(12.5, BinObixDecoder.fromBytes(res.body).getReal());

    res = send(DEVICE_IP, "PUT", uri(sp, "fallback"), BinObixEncoder.toBytes(new Real(42)));
    assertEquals(200, res.code, res.reason);
    assertEquals(42, ((BStatusNumeric)sp.get("fallback")).getValue());
    // After the PUT, the status must be non-null as well as the value set.
    assertFalse(((BStatusNumeric)sp.get("fallback")).getStatus().isNull());

    res = send(DEVICE_IP, "POST", uri(sp, "override"), BinObixEncoder.toBytes(new Real(8)));
    assertEquals(200, res.code, res.reason);
    // Posting to the override action is expected to show up in slot in8.
    assertEquals(8, ((BStatusNumeric)sp.get("in8")).getValue());

    // an address that is no device of the network may read, but not write or invoke
    assertEquals(403, send("127.0.0.61", "PUT", uri(sp, "fallback"), BinObixEncoder.toBytes(new Real(1))).code);
    assertEquals(403, send("127.0.0.61", "POST", uri(sp, "override"), BinObixEncoder.toBytes(new Real(1))).code);
    assertEquals(42, ((BStatusNumeric)sp.get("fallback")).getValue());
    assertEquals(8, ((BStatusNumeric)sp.get("in8")).getValue());
  }

  @Test
  public void badOrdsAndMethods() throws Exception
  {
    // Missing handle and missing slot both give 404, as does POST to a property; a value of the
    // wrong kind gives 400; an unsupported method gives 501.
    assertEquals(404, send("127.0.0.61", "GET", "9999.out", null).code, "no such handle");
    assertEquals(404, send("127.0.0.61", "GET", uri(sp, "nothing"), null).code, "no such slot");
    assertEquals(404, send(DEVICE_IP, "POST", uri(sp, "out"), null).code, "not an action");
    assertEquals(400, send(DEVICE_IP, "PUT", uri(sp, "out"), BinObixEncoder.toBytes(new obix.Str("x"))).code, "wrong kind");
    assertEquals(501, send("127.0.0.61", "DELETE", uri(sp, "out"), null).code);
    // A hand-built packet whose method code the server does not know is expected to get 400.
    assertEquals(400, exchange("127.0.0.61", new byte[] { 0x68, 0x36, 9, 0 }).code, "unknown method code");
  }

  @Test
  public void requestFromAKnownDeviceMarksItOk() throws Exception
  {
    // Only a request whose source address is the device's own clears the down state; one from
    // another address leaves it down.
    dev.pingFail("test");
    assertTrue(dev.isDown());
    send("127.0.0.61", "GET", uri(sp, "out"), null);
    assertTrue(dev.isDown(), "another address");
    send(DEVICE_IP, "GET", uri(sp, "out"), null);
    assertFalse(dev.isDown());
  }

  @Test
  public void discoverPointsJobListsNumericAndBooleanSlotsUnderTheRoot() throws Exception
  {
    BOrd ord = server.submitNiagaraDiscoverPointsJob(BOrd.make("station:|slot:/Points"));
    // The returned ord resolves against the station to the job, which is polled for up to 100
    // times 50 ms.
    BJob job = (BJob)ord.get(ts.station);
    for (int i = 0; i < 100 && job.getJobState().isRunning(); i++) Thread.sleep(50);
    // The test expects a single root entry for Points, its components in slot order, and for sp
    // the slots out, in8 and fallback, each addressed as handle.slot.
    BSedonaPointEntry root = ((BSedonaPointEntry[])job.getChildren(BSedonaPointEntry.class))[0];
    assertEquals("Points", root.getCompName());
    BSedonaPointEntry[] comps = root.getChildren();
    assertEquals("sp", comps[0].getCompName());
    assertEquals("on", comps[1].getCompName());
    BSedonaPointEntry[] spSlots = comps[0].getChildren();
    assertEquals("out,in8,fallback", spSlots[0].getPropName() + "," + spSlots[1].getPropName() + "," + spSlots[2].getPropName());
    assertEquals(uri(sp, "out"), spSlots[0].getAddress());
    // The data type is 6 for a numeric slot and 1 for a boolean one.
    assertEquals(6, spSlots[0].getDataType());
    assertEquals(1, comps[1].getChildren()[0].getDataType(), "a boolean");

    BJob bad = (BJob)server.submitNiagaraDiscoverPointsJob(BOrd.make("station:|slot:/Nothing")).get(ts.station);
    for (int i = 0; i < 100 && bad.getJobState().isRunning(); i++) Thread.sleep(50);
    // A root ord that resolves to nothing must end the job as failed, not leave it running.
    assertEquals(BJobState.failed, bad.getJobState(), "a root ord that resolves to nothing");
  }
}
