/*
 * Tests BPanSheetView from end to end on test networks. It checks layered glyph placement, the
 * details pane shown for a selection or for the whole graph, painted pixels, zoom limits and the
 * thumbnail. It also checks that an exported PAN decodes, reopens with the same nodes, links, root
 * and signal bars, and decodes again under a separate class loader. open sizes a view and loads a
 * network into it, and the glyph, links and details helpers read the resulting widget tree.
 */
package com.tridium.pansheet.viz;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.nsedona.pan.BIPanNetwork;
import com.tridium.nsedona.pan.BPanLink;
import com.tridium.pansheet.adapter.BPanTestNetwork;
import com.tridium.pansheet.adapter.BTestEnum;
import com.tridium.pansheet.export.BExportedPan;
import com.tridium.pansheet.export.BPanSheetExporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.TreeSet;

import javax.baja.file.ExportOp;
import javax.baja.gx.BImage;
import javax.baja.io.ValueDocDecoder;
import javax.baja.sys.BComponent;
import javax.baja.ui.BButton;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BTitlePane;

import org.junit.jupiter.api.Test;

public class PanSheetViewTest
{
  static BPanSheetView open(BIPanNetwork net, double w, double h)
    throws Exception
  {
    // Bounds are set before loadValue, so the loaded graph is laid out within that size.
    BPanSheetView view = new BPanSheetView();
    view.setBounds(0, 0, w, h);
    view.loadValue((BComponent)net);
    return view;
  }

  static BPanTestNetwork net(BTestEnum which)
  {
    BPanTestNetwork net = new BPanTestNetwork();
    net.setPanTest(which);
    return net;
  }

  static BNodeGlyph glyph(BPanWidget pan, String id)
  {
    // Linear search by primary id; null when no glyph has that id.
    for (BNodeGlyph g : (BNodeGlyph[])pan.getChildren(BNodeGlyph.class))
      if (g.getPanNode().getPrimaryId().equals(id)) return g;
    return null;
  }

  static Set<String> links(BPanWidget pan)
  {
    // Each link glyph is named by its pair's a and b ids in a TreeSet, so comparisons ignore glyph
    // order.
    Set<String> s = new TreeSet<>();
    for (BLinkGlyph l : (BLinkGlyph[])pan.getChildren(BLinkGlyph.class))
      s.add(l.getLinkPair().a.getPrimaryId() + "-" + l.getLinkPair().b.getPrimaryId());
    return s;
  }

  static BTitlePane details(BPanSheetView view)
  {
    // The details pane is the split pane's second widget; it is null when nothing is selected, as
    // the empty test checks.
    return (BTitlePane)((BSplitPane)view.getContent()).getWidget2();
  }

  @Test
  public void viewLaysOutPaintsSelectsAndZooms()
    throws Exception
  {
    BPanSheetView view = open(net(BTestEnum.diamond), 600, 600);
    BPanWidget pan = view.getPanWidget();
    assertEquals(4, pan.getChildren(BNodeGlyph.class).length);
    assertEquals(Set.of("Beta-Delta", "Charlie-Delta", "Coordinator-Beta", "Coordinator-Charlie"), links(pan));

    // layered: the root above Beta and Charlie, side by side, above Delta
    BNodeGlyph a = glyph(pan, "Coordinator"), b = glyph(pan, "Beta"), c = glyph(pan, "Charlie"), d = glyph(pan, "Delta");
    assertTrue(a.getY() < b.getY() && b.getY() == c.getY() && c.getY() < d.getY());
    // The check passes when either glyph lies wholly left of the other.
    assertTrue(b.getX() + b.getWidth() < c.getX() || c.getX() + c.getWidth() < b.getX(), "Beta and Charlie overlap");

    // the root is selected on load: its details list its neighbors with the links' values
    assertTrue(pan.getSelection().isSelected(a));
    TableModel m = details(view).getTable().getModel();
    assertEquals(2, m.getRowCount());
    for (int r = 0; r < 2; r++)
    {
      // Column 0 holds the neighbour's id and column 1 the strength as text; each row is checked
      // against the link data stored from the root to that neighbour.
      BPanLink l = (BPanLink)pan.getPanGraph().getEdgeData(a.getPanNode(), glyph(pan, (String)m.getValueAt(r, 0)).getPanNode());
      assertEquals(Integer.toString(l.getSignalStrength()), m.getValueAt(r, 1));
    }

    // nothing selected: the graph's details, a row per node
    pan.getSelection().deselectAll();
    assertEquals("Pan Network", details(view).getTitle());
    assertEquals(4, details(view).getTable().getModel().getRowCount());

    // painted into an image: the node's grey background where its glyph is
    BImage img = BImage.make(600, 600);
    view.paint(img.getGraphics());
    // The point is 5 pixels inside the right edge of Delta's glyph, halfway down, offset by the
    // widget's own position in the view.
    int px = (int)(pan.getX() + d.getX() + d.getWidth() - 5), py = (int)(pan.getY() + d.getY() + d.getHeight() / 2);
    assertEquals(0xffcccccc, img.toAwt().getRGB(px, py));

    // zoom in scales the widget; the thumbnail shows the graph once it no longer fits
    double w = pan.getPreferredWidth();
    ((BButton)view.getViewToolBar().get("zoomIn")).press();
    // One zoom-in step sets the scale to 1.1, and the preferred width scales with it.
    assertEquals(1.1, pan.getScale(), 1e-9);
    assertEquals(w * 1.1, pan.getPreferredWidth(), 1e-6);
    // At 150 by 150 the zoomed graph no longer fits, and the relayout and paint that follow fill
    // the thumbnail buffer that is scanned here.
    view.setBounds(0, 0, 150, 150);
    view.relayoutSync();
    view.paint(BImage.make(150, 150).getGraphics());
    BImage thumb = view.getCanvas().getThumb().buffer;
    boolean grey = false;
    for (int x = 0; x < thumb.getWidth(); x++)
      for (int y = 0; y < thumb.getHeight(); y++)
        grey |= thumb.toAwt().getRGB(x, y) == 0xff808080;
    assertTrue(grey, "no node drawn in the thumbnail");

    // zoom out stops at its last step above zero
    for (int i = 0; i < 20; i++) ((BButton)view.getViewToolBar().get("zoomOut")).press();
    assertEquals(0.1, pan.getScale(), 1e-9);
  }

  @Test
  public void exportedPanReloadsWithTheSameNodesAndLinks()
    throws Exception
  {
    BPanTestNetwork net = net(BTestEnum.make("bary1"));
    BPanSheetView view = open(net, 600, 600);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The exporter writes the view's graph into the byte stream, which ValueDocDecoder turns back
    // into a BExportedPan.
    new BPanSheetExporter().export(new ExportOp(view, out));

    BExportedPan pan = (BExportedPan)new ValueDocDecoder(new ByteArrayInputStream(out.toByteArray())).decodeDocument();
    BPanSheetView again = open(pan, 600, 600);
    assertEquals(links(view.getPanWidget()), links(again.getPanWidget()));
    assertEquals(5, again.getPanWidget().getChildren(BNodeGlyph.class).length);
    assertEquals(view.getPanWidget().getPanGraph().getPanRoot().getPrimaryId(), again.getPanWidget().getPanGraph().getPanRoot().getPrimaryId());
    // the signal bars of the links' strengths travel with the export
    for (BLinkGlyph l : (BLinkGlyph[])view.getPanWidget().getChildren(BLinkGlyph.class))
      assertSame(net.getSignalBars(l.getLinkPair().getSignalStrength()), pan.getSignalBars(l.getLinkPair().getSignalStrength()));

    // read back as a new process would: classes of its own, no PAN class loaded before the file names it
    String[] cp = System.getProperty("java.class.path").split(File.pathSeparator);
    URL[] urls = new URL[cp.length];
    for (int i = 0; i < cp.length; i++) urls[i] = new File(cp[i]).toURI().toURL();
    // With the platform loader as parent, every application class is loaded again from the class
    // path, so decoding depends on nothing the test already loaded; the decoder is reached by
    // reflection for that reason.
    try (URLClassLoader fresh = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader()))
    {
      Class<?> dec = fresh.loadClass(ValueDocDecoder.class.getName());
      Object read = dec.getMethod("decodeDocument").invoke(dec.getConstructor(InputStream.class).newInstance(new ByteArrayInputStream(out.toByteArray())));
      assertEquals(pan.getRoot().getPrimaryId(), read.getClass().getMethod("getRoot").invoke(read).toString());
    }
  }

  @Test
  public void emptyPanShowsNoGlyphs()
    throws Exception
  {
    // The empty graph prints a message while loading; stdout is captured only around open and
    // restored in finally.
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    BPanSheetView view;
    try
    {
      view = open(net(BTestEnum.empty), 300, 300);
    }
    finally
    {
      System.setOut(stdout);
    }
    assertTrue(out.toString().contains("USING EMPTY PAN GRAPH"));
    // With nothing to draw there are no glyphs and no details pane, and paint must still complete.
    assertEquals(0, view.getPanWidget().getChildren(BPanGlyph.class).length);
    assertNull(((BSplitPane)view.getContent()).getWidget2(), "no selection, no details");
    view.paint(BImage.make(300, 300).getGraphics());
  }
}
