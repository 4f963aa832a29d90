/*
 * Builds a BExportedPan from what a PanSheet view shows and writes it to the export stream as a
 * bog document. Each link glyph in the view's PAN widget adds its link pair to the exported
 * component and records the bar count the live network gives for the pair's strength and for each
 * direction's strength. Because the network's own getSignalBars fills barsMap, the exported
 * component gives the same bar count for those strengths without the live network.
 */
package com.tridium.pansheet.export;

import com.tridium.file.types.bog.BBogFile;
import com.tridium.nsedona.pan.BIPanNetwork;
import com.tridium.nsedona.pan.BSignalBars;
import com.tridium.nsedona.pan.LinkPair;
import com.tridium.pansheet.viz.BLinkGlyph;
import com.tridium.pansheet.viz.BPanSheetView;

import java.util.HashMap;

import javax.baja.file.BExporter;
import javax.baja.file.ExportOp;
import javax.baja.io.BogEncoder;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.BNameMap;
import javax.baja.workbench.view.BIWbViewExporter;

/**
 * Exports the PAN shown in a PanSheet view as a bog file.
 */
public class BPanSheetExporter extends BExporter implements BIWbViewExporter
{   
//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPanSheetExporter.class);

  public TypeInfo getFileType() { return BBogFile.TYPE.getTypeInfo(); }
  
  public String getFileExtension() { return "bog"; }
  
  public void export(ExportOp op) throws Exception
  {
    BPanSheetView view = (BPanSheetView)op.get();
    BIPanNetwork panNet = view.getPanWidget().getPanNetwork();
    
    BExportedPan pan = new BExportedPan();
    
    HashMap map = new HashMap();
    BLinkGlyph[] links = (BLinkGlyph[])view.getPanWidget().getChildren(BLinkGlyph.class);
    
    for (int i=0; i < links.length; i++)
    {
      LinkPair pair = links[i].getLinkPair();
      pan.add(pair);

      // The map is keyed by strength text, so a strength seen on several links is stored once, the
      // last put replacing earlier ones.
      map(map,panNet,pair.getSignalStrength());
      map(map,panNet,pair.aTob.getSignalStrength());
      map(map,panNet,pair.bToa.getSignalStrength());
    }
    
    // The root is stored by id only, so it need not be among the exported nodes; if it is absent
    // the exported getRoot returns null.
    pan.setRoot(view.getPanWidget().getPanGraph().getPanRoot());
    pan.setBarsMap(BNameMap.make(map));
    
    BogEncoder bogEncoder = new BogEncoder(op.getOutputStream());
    // Closing after encoding finishes the bog output written to the operation's stream.
    bogEncoder.encodeDocument(pan);
    bogEncoder.close();
  }

  private final void map(HashMap m, BIPanNetwork net, int signal)
  {
    // The digits written here are the text BExportedPan.getSignalBars parses back; any ordinal
    // besides the four named cases is written as "4".
    switch (net.getSignalBars(signal).getOrdinal())
    {
      case BSignalBars.ZERO_BARS: m.put(Integer.toString(signal), BFormat.make("0"));
      break;
      case BSignalBars.ONE_BAR: m.put(Integer.toString(signal), BFormat.make("1"));
      break;
      case BSignalBars.TWO_BARS: m.put(Integer.toString(signal), BFormat.make("2"));
      break;
      case BSignalBars.THREE_BARS: m.put(Integer.toString(signal), BFormat.make("3"));
      break;
      default: m.put(Integer.toString(signal), BFormat.make("4"));
    }
  }
}
